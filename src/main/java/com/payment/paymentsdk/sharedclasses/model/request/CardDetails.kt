/*
 * Raw card data sent as card_details. Every field is an optional string, and default Gson leaves
 * null ones out.
 */
package com.payment.paymentsdk.sharedclasses.model.request

import com.google.gson.annotations.SerializedName

data class CardDetails(
    @SerializedName("pan") val pan: String?,
    @SerializedName("expiry_month") val expiryMonth: String?,
    @SerializedName("expiry_year") val expiryYear: String?,
    @SerializedName("cvv") val cvv: String?,
    @SerializedName("cardholder_name") val cardholderName: String?
)
