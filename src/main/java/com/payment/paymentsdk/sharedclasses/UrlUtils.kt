/*
 * Trims a URL and appends a slash unless one is already last, so "a" becomes "a/" and "a/" stays
 * "a/".
 */
package com.payment.paymentsdk.sharedclasses

internal object UrlUtils {
    fun ensureTrailingSlash(url: String): String {
        val trimmed = url.trim()
        return if (trimmed.endsWith("/")) {
            trimmed
        } else {
            "$trimmed/"
        }
    }
}
