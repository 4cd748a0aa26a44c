package com.payment.paymentsdk.sharedclasses.model.response

import com.google.gson.annotations.SerializedName

/** The gateway's verdict; status is "A" approved, "D" declined or "P" pending. */
data class PaymentResult(
    @SerializedName("response_code") val code: String?,
    @SerializedName("response_message") val message: String?,
    @SerializedName("response_status") val status: String?,
    @SerializedName("transaction_time") val time: String?
)
