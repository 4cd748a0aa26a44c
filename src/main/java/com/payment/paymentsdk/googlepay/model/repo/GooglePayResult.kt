/*
 * The set of outcomes for one Google Pay submission. Only Success and BadRequest carry data.
 */
package com.payment.paymentsdk.googlepay.model.repo

import com.payment.paymentsdk.sharedclasses.model.request.googlepay.GooglePayResponse

sealed class GooglePayResult {
    data class Success(val data: GooglePayResponse) : GooglePayResult()
    object Empty : GooglePayResult()
    data class BadRequest(val body: String?) : GooglePayResult()
    object NetworkError : GooglePayResult()
    object UnknownError : GooglePayResult()
}
