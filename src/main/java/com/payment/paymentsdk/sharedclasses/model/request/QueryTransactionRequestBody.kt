/*
 * Body of a transaction query, with the profile and the transaction reference both required.
 */
package com.payment.paymentsdk.sharedclasses.model.request

import com.google.gson.annotations.SerializedName

data class QueryTransactionRequestBody(
    @SerializedName("profile_id") val profileId: String,
    @SerializedName("tran_ref") val tranRef: String
)
