/*
 * The four outcomes of a gateway call: a parsed body, a parsed error body, no connection, or
 * anything else.
 */
package com.payment.paymentsdk.d3s.model.responsewrappers

import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody

sealed class ResponseWrapper {
    /**
     * body is untyped, so callers cast it, as SamsungPayRepository does.
     */
    data class Success(val body: Any) : ResponseWrapper()
    data class ApiError(val body: ErrorResponseBody) : ResponseWrapper()
    object NetworkError : ResponseWrapper()
    object UnknownError : ResponseWrapper()
}
