/*
 * Every field is nullable, so callers must check for absent values.
 */
package com.payment.paymentsdk.sharedclasses.model.request.googlepay

data class GooglePayResponse(
    val redirect_url: String?,
    val tran_ref: String?,
    val status: String?
)
