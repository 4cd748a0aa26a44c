/*
 * Inflates an address form and pairs each text field with a property of PaymentSdkBillingDetails.
 * Every edit is written straight into the bound object. Subclasses call bind with the details and
 * a country-click action; the title toggles the fields, which start open only when the details
 * fail validation. isValid and validate build a new validator on each call, so they check the
 * current values, and setCountry changes the country after bind.
 */
package com.payment.paymentsdk.creditcard.view.customs

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.payment.paymentsdk.R
import com.payment.paymentsdk.helper.extensions.findView
import com.payment.paymentsdk.helper.extensions.onClick
import com.payment.paymentsdk.helper.extensions.visible
import com.payment.paymentsdk.integrationmodels.PaymentSdkBillingDetails
import com.payment.paymentsdk.sharedclasses.sealed.ValidationState
import com.payment.paymentsdk.sharedclasses.validator.AddressDetailsValidator
import java.util.Locale
import kotlin.reflect.KMutableProperty1

/** Collapsible address section that edits a details object in place. */
abstract class ExpandableAddressInfo(
    context: Context,
    attrs: AttributeSet?,
    private val isShipping: Boolean,
    titleRes: Int
) : LinearLayout(context, attrs) {

    /**
     * This empty object is used until bind; bind then stores the caller's object itself, not a
     * copy.
     */
    protected var details = PaymentSdkBillingDetails()
    private val fieldsLayout: LinearLayout
    private val countryView: TextView
    protected val nameView: EditText
    /**
     * Mutable property references let one loop both fill and write back every field. Their names
     * are also matched against the field the validator reports.
     */
    private val fields: List<Pair<EditText, KMutableProperty1<PaymentSdkBillingDetails, String?>>>

    /**
     * A new validator over the current details is built on every access.
     */
    protected val validator get() = AddressDetailsValidator(details, isShipping)

    init {
        orientation = VERTICAL
        // attachToRoot adds the inflated children to this view, so findView works right away.
        LayoutInflater.from(context).inflate(R.layout.payment_sdk_expandable_address, this, true)
        fieldsLayout = findView(R.id.payment_sdk_ll_address_fields)
        countryView = findView(R.id.payment_sdk_tv_address_country)
        nameView = findView(R.id.payment_sdk_et_address_name)
        fields = listOf(
            nameView to PaymentSdkBillingDetails::name,
            findView<EditText>(R.id.payment_sdk_et_address_email) to PaymentSdkBillingDetails::email,
            findView<EditText>(R.id.payment_sdk_et_address_phone) to PaymentSdkBillingDetails::phone,
            findView<EditText>(R.id.payment_sdk_et_address_line) to PaymentSdkBillingDetails::addressLine,
            findView<EditText>(R.id.payment_sdk_et_address_city) to PaymentSdkBillingDetails::city,
            findView<EditText>(R.id.payment_sdk_et_address_state) to PaymentSdkBillingDetails::state,
            findView<EditText>(R.id.payment_sdk_et_address_zip) to PaymentSdkBillingDetails::zip
        )
        findView<TextView>(R.id.payment_sdk_tv_address_title).apply {
            setText(titleRes)
            onClick { fieldsLayout.visible(fieldsLayout.visibility != VISIBLE) }
        }
    }

    protected fun bind(details: PaymentSdkBillingDetails?, onCountryClick: () -> Unit) {
        // A null argument gets a fresh object, which the caller does not hold.
        this.details = details ?: PaymentSdkBillingDetails()
        fields.forEach { (view, property) ->
            view.setText(property.get(this.details))
            // On the first bind setText runs before the listener exists, so the initial fill
            // writes nothing back. The listener reads this.details at edit time, and clearing a
            // field stores an empty string rather than null.
            view.doAfterTextChanged { property.set(this.details, it?.toString()) }
        }
        // A code such as "AE" is shown as its name in the default locale, and a null code leaves
        // the text empty.
        countryView.text = this.details.countryCode?.let { Locale("", it).displayCountry }
        countryView.onClick(onCountryClick)
        // A prefilled valid address starts collapsed; an invalid or empty one starts expanded.
        fieldsLayout.visible(validator.validate() != ValidationState.ValidState)
    }

    /**
     * This tests the visibility of the whole section, not of the fields, so a hidden section
     * always counts as valid.
     */
    open fun isValid(): Boolean = visibility != VISIBLE || validator.validate() == ValidationState.ValidState

    /** Shows the first invalid field's message on that field and expands the section. */
    fun validate() {
        // Clearing every error first means fields the user has fixed lose their old messages.
        fields.forEach { it.first.error = null }
        countryView.error = null
        if (isValid()) return
        val state = validator.validate() as? ValidationState.InvalidAddressState ?: return
        // "countryCode" maps to the country view; any other field is matched by property name,
        // such as "email". An unmatched name shows no message but still expands the section.
        val view = if (state.field == "countryCode") countryView else fields.firstOrNull { it.second.name == state.field }?.first
        view?.error = state.message
        fieldsLayout.visible(true)
    }

    fun setCountry(iso: String?, name: String) {
        // Only the code goes into details; the name is display text.
        details.countryCode = iso
        countryView.text = name
        countryView.error = null
    }
}
