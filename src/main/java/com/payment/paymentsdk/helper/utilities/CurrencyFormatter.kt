/*
 * Maps a currency code to a display value by matching it against a fixed list of Currency entries.
 */
package com.payment.paymentsdk.helper.utilities

import android.content.Context

/** Shows a currency code as one of the supported currencies; other codes are shown as given. */
class CurrencyFormatter(context: Context) {
    private val currencies = listOf(
        Currency.Sar, Currency.Egp, Currency.Aed, Currency.Gbp, Currency.Eur,
        Currency.Usd, Currency.Iqd, Currency.Jod, Currency.Omr
    )

    /**
     * The code is trimmed and compared ignoring case, so " usd " and "USD" find the same entry,
     * and the first match's toString is returned. With no match, the code comes back untrimmed, or
     * as an empty string for null.
     */
    fun format(code: String?): String =
        currencies.firstOrNull { it.getCode().equals(code?.trim(), ignoreCase = true) }?.toString() ?: code.orEmpty()
}
