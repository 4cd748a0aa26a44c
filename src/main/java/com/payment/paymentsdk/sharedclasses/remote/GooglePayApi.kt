/*
 * Retrofit endpoint that posts an already built request body to payment/googlepay and decodes the
 * reply as a GooglePayResponse.
 */
package com.payment.paymentsdk.sharedclasses.remote

import com.payment.paymentsdk.sharedclasses.model.request.googlepay.GooglePayResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface GooglePayApi {
    @POST("payment/googlepay")
    suspend fun postGooglePay(@Body body: RequestBody): GooglePayResponse
}
