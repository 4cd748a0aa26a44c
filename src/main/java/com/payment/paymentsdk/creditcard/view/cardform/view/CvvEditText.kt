/*
 * Checks its own text as a CVV whose expected length depends on cardType, which CardForm updates
 * whenever the card number's type changes.
 */
package com.payment.paymentsdk.creditcard.view.cardform.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.payment.paymentsdk.R
import com.payment.paymentsdk.creditcard.view.cardform.utils.CardType

/** CVV field; the expected length follows the card type when it is known. */
class CvvEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    var cardType: CardType = CardType.UNKNOWN

    fun isValid(): Boolean {
        val cvv = text.toString()
        // Empty text passes this digit check and is then rejected by the length check.
        if (!cvv.all { it.isDigit() }) return false
        // AMEX needs exactly 4 digits, VISA and MASTERCARD exactly 3, and UNKNOWN accepts 3 or 4.
        return if (cardType == CardType.UNKNOWN) cvv.length in 3..4 else cvv.length == cardType.cvvLength
    }

    fun validate() {
        error = if (isValid()) null else context.getString(R.string.payment_sdk_error_cvv)
    }
}
