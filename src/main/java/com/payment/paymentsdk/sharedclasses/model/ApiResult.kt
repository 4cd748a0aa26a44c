/*
 * Samsung Pay outcomes. Success and Failure carry untyped bodies, Exception carries the gateway's
 * error body, and Cancelled and Pending carry nothing.
 */
package com.payment.paymentsdk.sharedclasses.model

import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody

sealed class ApiResult {
    data class Success(val value: Any) : ApiResult()
    data class Failure(val value: Any) : ApiResult()
    data class Exception(val value: ErrorResponseBody) : ApiResult()
    object Cancelled : ApiResult()
    object Pending : ApiResult()
}
