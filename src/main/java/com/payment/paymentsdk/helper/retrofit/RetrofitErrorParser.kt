/*
 * Reads an HTTP error's body text. Reading consumes the body, so call this once per exception.
 */
package com.payment.paymentsdk.helper.retrofit

import retrofit2.HttpException

object RetrofitErrorParser {
    /** The error body's text, or null when the answer has none. */
    fun parse(exception: HttpException): String? = exception.response()?.errorBody()?.string()
}
