/*
 * Copies merchant configuration into PaymentSdkGlobals. The base URL is normalised to end in a
 * slash, or null when blank, and the region is derived from a country code. Each of the two apply
 * methods overwrites both globals, so the last call wins.
 */
package com.payment.paymentsdk.sharedclasses

import com.payment.paymentsdk.integrationmodels.PaymentSDKQueryConfiguration
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkRegion

object SdkConfigurationHelper {

    /**
     * A null or blank value gives GLOBAL. Otherwise the value is trimmed and upper-cased, so " ae
     * " becomes "AE" and then UAE. Both "QA" and "QAT" map to QATAR, and any unlisted code falls
     * back to GLOBAL.
     */
    fun parseRegion(value: String?): PaymentSdkRegion {
        if (value.isNullOrBlank()) {
            return PaymentSdkRegion.GLOBAL
        }
        return when (value.trim().uppercase()) {
            "AE" -> PaymentSdkRegion.UAE
            "EG" -> PaymentSdkRegion.EGYPT
            "JO" -> PaymentSdkRegion.JORDAN
            "QA", "QAT" -> PaymentSdkRegion.QATAR
            "SA" -> PaymentSdkRegion.KSA
            "KW" -> PaymentSdkRegion.KUWAIT
            "IQ" -> PaymentSdkRegion.IRAQ
            "OM" -> PaymentSdkRegion.OMAN
            "MA" -> PaymentSdkRegion.MOROCCO
            else -> PaymentSdkRegion.GLOBAL
        }
    }

    fun applyConfigDetails(configDetails: PaymentSdkConfigurationDetails) {
        PaymentSdkGlobals.baseUrl = normalizeBaseUrl(configDetails.paymentApiBaseUrl)
        PaymentSdkGlobals.region = parseRegion(configDetails.merchantCountry)
    }

    fun applyQueryConfig(config: PaymentSDKQueryConfiguration) {
        PaymentSdkGlobals.baseUrl = normalizeBaseUrl(config.paymentApiBaseUrl)
        PaymentSdkGlobals.region = regionFromCountryCode(config.merchantCountryCode)
    }

    /**
     * Uses the same table as parseRegion but takes a non-null code. A blank code trims to an empty
     * string and also lands on GLOBAL.
     */
    fun regionFromCountryCode(merchantCountryCode: String): PaymentSdkRegion {
        return when (merchantCountryCode.trim().uppercase()) {
            "AE" -> PaymentSdkRegion.UAE
            "EG" -> PaymentSdkRegion.EGYPT
            "JO" -> PaymentSdkRegion.JORDAN
            "QA", "QAT" -> PaymentSdkRegion.QATAR
            "SA" -> PaymentSdkRegion.KSA
            "KW" -> PaymentSdkRegion.KUWAIT
            "IQ" -> PaymentSdkRegion.IRAQ
            "OM" -> PaymentSdkRegion.OMAN
            "MA" -> PaymentSdkRegion.MOROCCO
            else -> PaymentSdkRegion.GLOBAL
        }
    }

    /**
     * Null or whitespace-only input returns null, so the global is cleared rather than set to "/".
     * For example, " base " becomes "base/".
     */
    fun normalizeBaseUrl(url: String?): String? {
        val trimmed = url?.trim() ?: return null
        if (trimmed.isEmpty()) return null
        return UrlUtils.ensureTrailingSlash(trimmed)
    }
}
