/*
 * Checks a country code against the JDK's ISO list after uppercasing, so "ae" passes, while "ARE"
 * and null fail.
 */
package com.payment.paymentsdk.helper.utilities

import java.util.Locale

object TextUtils {
    /** True for an ISO 3166 two-letter country code, in either case. */
    fun isValidCountryCode(code: String?): Boolean =
        code != null && code.uppercase() in Locale.getISOCountries()
}
