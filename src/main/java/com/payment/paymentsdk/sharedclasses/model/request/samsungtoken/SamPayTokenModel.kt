/*
 * The field names follow the credential JSON through SerializedName, so Gson reads and writes it
 * unchanged.
 */
package com.payment.paymentsdk.sharedclasses.model.request.samsungtoken

import com.google.gson.annotations.SerializedName

/** The Samsung Pay credential JSON that the host app receives, passed on whole. */
data class SamPayTokenModel(
    @SerializedName("method") val method: String?,
    @SerializedName("recurring_payment") val recurringPayment: Boolean?,
    @SerializedName("card_brand") val cardBrand: String?,
    @SerializedName("card_last4digits") val cardLast4digits: String?,
    @SerializedName("3DS") val threeDS: ThreeDS?
) {
    /**
     * A Kotlin property name cannot start with a digit, so threeDS is mapped to the JSON key
     * "3DS".
     */
    data class ThreeDS(
        @SerializedName("type") val type: String?,
        @SerializedName("version") val version: String?,
        @SerializedName("data") val data: String?
    )
}
