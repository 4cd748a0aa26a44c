/*
 * Sorts a card number by its leading digits, or a stored scheme name, into four types;
 * CardEditText shows the icon and CvvEditText checks the CVV length.
 */
package com.payment.paymentsdk.creditcard.view.cardform.utils

import com.payment.paymentsdk.R

/** Card schemes the form recognises, with their icon and CVV length. */
enum class CardType(val iconRes: Int, val cvvLength: Int) {
    VISA(R.drawable.payment_sdk_ic_visa, 3),
    MASTERCARD(R.drawable.payment_sdk_ic_mastercard, 3),
    AMEX(R.drawable.payment_sdk_ic_amex, 4),
    UNKNOWN(0, 3);

    companion object {
        fun forCardNumber(number: String): CardType {
            val prefix = number.filter { it.isDigit() }
            // Each of two and four is -1 when there are too few digits, so its range checks fail.
            // For "2221..." four is 2221, giving MASTERCARD; for "55..." two is 55, also
            // MASTERCARD; for "37..." the result is AMEX.
            val two = prefix.take(2).toIntOrNull() ?: -1
            val four = if (prefix.length >= 4) prefix.take(4).toInt() else -1
            return when {
                // This check comes first, so any number starting with 4 is VISA.
                prefix.startsWith("4") -> VISA
                two in 51..55 || four in 2221..2720 -> MASTERCARD
                two == 34 || two == 37 -> AMEX
                else -> UNKNOWN
            }
        }

        /** Matches a stored scheme name such as " VISA " or "MasterCard". */
        fun forScheme(scheme: String?): CardType {
            // A null scheme is UNKNOWN. "American Express" becomes "AMERICANEXPRESS", giving AMEX,
            // and "MasterCard" becomes "MASTERCARD", which matches by enum name.
            val name = scheme?.filterNot { it.isWhitespace() }?.uppercase() ?: return UNKNOWN
            return when (name) {
                "AMERICANEXPRESS" -> AMEX
                else -> entries.firstOrNull { it.name == name } ?: UNKNOWN
            }
        }
    }
}
