/*
 * Recomputes cardType from its own digits on every text change, which refreshes the icons and
 * notifies one listener. setIcon sets the type from a stored scheme name instead, but the next
 * text change recomputes it from the digits. UNKNOWN has icon 0, so no start icon shows.
 */
package com.payment.paymentsdk.creditcard.view.cardform.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged
import com.payment.paymentsdk.R
import com.payment.paymentsdk.creditcard.view.cardform.utils.CardType

/** Card number field showing the detected scheme icon at the start and an optional scan icon at the end. */
class CardEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    var onCardTypeChanged: ((CardType) -> Unit)? = null

    var cardType: CardType = CardType.UNKNOWN
        private set(value) {
            // Assigning the same type returns early, so the icons and the listener update only on
            // a real change.
            if (field == value) return
            field = value
            updateIcons()
            onCardTypeChanged?.invoke(value)
        }

    var showScanIcon = false
        set(value) {
            field = value
            updateIcons()
        }

    val cardNumber: String get() = text.toString().filter { it.isDigit() }

    /**
     * For "4111111111111111" the length is 16. Luhn doubles every second digit from the right: the
     * 4 gives 8 and the seven 1s give 2 each, summing to 22. The eight undoubled 1s add 8, for a
     * total of 30, which is a multiple of 10, so the number is valid.
     */
    val isValid: Boolean get() = cardNumber.length in 12..19 && isLuhnValid(cardNumber)

    init {
        doAfterTextChanged { cardType = CardType.forCardNumber(cardNumber) }
    }

    fun setIcon(scheme: String?) {
        cardType = CardType.forScheme(scheme)
    }

    private fun updateIcons() {
        setCompoundDrawablesWithIntrinsicBounds(
            cardType.iconRes, 0, if (showScanIcon) R.drawable.payment_sdk_ic_scan else 0, 0
        )
    }

    private fun isLuhnValid(number: String): Boolean = number.reversed().mapIndexed { i, c ->
        val d = c - '0'
        // A doubled digit above 9 loses 9; for example 7 doubles to 14 and counts as 5.
        if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
    }.sum() % 10 == 0
}
