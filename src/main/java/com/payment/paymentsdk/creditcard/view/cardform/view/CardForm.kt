/*
 * Builder calls choose which fields are required, and setup then binds the child views by id,
 * hides the fields not required, and links card-type changes to the CVV field. The flags must be
 * set before setup, which reads them once for visibility. The getters and isValid need setup to
 * have run, because it assigns the lateinit views. The flags also decide which fields isValid
 * checks.
 */
package com.payment.paymentsdk.creditcard.view.cardform.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.FragmentActivity
import com.payment.paymentsdk.R
import com.payment.paymentsdk.creditcard.view.cardform.utils.CardType
import com.payment.paymentsdk.helper.extensions.findView
import com.payment.paymentsdk.helper.extensions.visible
import java.util.Calendar

/** Card entry form; its fields are declared inside it in the layout and bound by setup. */
class CardForm(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var cardRequired = false
    private var expirationRequired = false
    private var cvvRequired = false
    /**
     * 0, 1 or 2, as described on cardholderName(mode).
     */
    private var cardholderNameMode = 0
    private var hideScanner = false
    private var onCardTypeChanged: ((CardType) -> Unit)? = null
    private var onCardNumberChanged: ((String?) -> Unit)? = null
    private lateinit var cvvEditText: CvvEditText

    lateinit var cardEditText: CardEditText
        private set
    lateinit var cardholderNameEditText: EditText
        private set
    lateinit var expirationDateEditText: EditText
        private set

    val cardNumber: String get() = cardEditText.cardNumber
    /**
     * Both parts read expiryDigits: "12/30" gives month "12" and year "2030", while a short "1/3"
     * gives "13" and "20", which the expiry check rejects.
     */
    val expirationMonth: String get() = expiryDigits.take(2)
    val expirationYear: String get() = "20" + expiryDigits.drop(2).take(2)
    val cardholderName: String get() = cardholderNameEditText.text.toString().trim()
    val cvv: String get() = cvvEditText.text.toString()

    /**
     * Non-digits are dropped, so "12/30" and "1230" read the same.
     */
    private val expiryDigits get() = expirationDateEditText.text.toString().filter { it.isDigit() }

    init {
        orientation = VERTICAL
    }

    /**
     * Each builder call returns the form, so the calls chain.
     */
    fun cardRequired(required: Boolean) = apply { cardRequired = required }

    fun expirationRequired(required: Boolean) = apply { expirationRequired = required }

    fun cvvRequired(required: Boolean) = apply { cvvRequired = required }

    /** 0 hides the holder name field, 1 makes it optional, 2 required. */
    fun cardholderName(mode: Int) = apply { cardholderNameMode = mode }

    fun hideCardScanner(hide: Boolean) = apply { hideScanner = hide }

    @Suppress("UNUSED_PARAMETER")
    fun setup(activity: FragmentActivity) = apply {
        cardEditText = findView(R.id.bt_card_form_card_number)
        expirationDateEditText = findView(R.id.cardExpirationLayout)
        cvvEditText = findView(R.id.bt_card_form_cvv)
        cardholderNameEditText = findView(R.id.cardHolderLayout)

        // Visibility follows the flags; mode 1 shows the holder field without requiring it.
        cardEditText.visible(cardRequired)
        expirationDateEditText.visible(expirationRequired)
        cvvEditText.visible(cvvRequired)
        cardholderNameEditText.visible(cardholderNameMode != 0)
        cardEditText.showScanIcon = !hideScanner

        // This replaces any listener already on the number field. The new type goes to the CVV
        // field, so its expected length follows, and then to the form's own listener.
        cardEditText.onCardTypeChanged = { type ->
            cvvEditText.cardType = type
            onCardTypeChanged?.invoke(type)
        }
        // The listener gets the digits only, for example "4111111111111111" for "4111 1111 1111
        // 1111".
        cardEditText.doAfterTextChanged { onCardNumberChanged?.invoke(cardNumber) }
    }

    fun setOnCardTypeChangedListener(listener: (CardType) -> Unit) {
        onCardTypeChanged = listener
    }

    fun setOnCardNumberChanged(listener: (String?) -> Unit) {
        onCardNumberChanged = listener
    }

    /** Validates every required field, showing an error on each invalid one. */
    fun isValid(): Boolean = listOf(
        check(cardRequired, cardEditText, cardEditText.isValid, R.string.payment_sdk_error_card_number),
        check(expirationRequired, expirationDateEditText, isExpirationValid(), R.string.payment_sdk_error_expiration),
        check(cardholderNameMode == 2, cardholderNameEditText, cardholderName.isNotEmpty(), R.string.payment_sdk_error_cardholder_name),
        !cvvRequired || cvvEditText.run { validate(); isValid() }
    ).all { it }

    /**
     * isValid builds the whole list before all() runs, so this runs for every field and each
     * invalid one shows its error at once. Each call also clears an error that no longer applies,
     * and a field that is not required passes.
     */
    private fun check(required: Boolean, field: EditText, valid: Boolean, errorRes: Int): Boolean {
        val ok = !required || valid
        field.error = if (ok) null else context.getString(errorRes)
        return ok
    }

    private fun isExpirationValid(): Boolean {
        val month = expirationMonth.toIntOrNull() ?: return false
        val year = expirationYear.toIntOrNull() ?: return false
        // The expiry needs exactly four digits and a month from 1 to 12.
        if (expiryDigits.length != 4 || month !in 1..12) return false
        val now = Calendar.getInstance()
        // Months are counted as year*12+month, and Calendar.MONTH is zero-based, hence the +1.
        // Expiry 05/30 gives 24365, so the card passes through all of its expiry month and fails
        // from the next month on.
        return year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
    }
}
