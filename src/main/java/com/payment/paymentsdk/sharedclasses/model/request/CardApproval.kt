/*
 * Card approval settings sent as card_approval: a validation URL, a BIN length, and whether to
 * block when no response comes.
 */
package com.payment.paymentsdk.sharedclasses.model.request

import com.google.gson.annotations.SerializedName

data class CardApproval(
    @SerializedName("validation_url") val validationUrl: String,
    @SerializedName("bin_length") val binLength: Int,
    @SerializedName("block_if_no_response") val blockIfNoResponse: Boolean
)
