/*
 * Retrofit calls for starting a transaction and querying one. Both post a raw string body and
 * decode a TransactionResponseBody.
 */
package com.payment.paymentsdk.sharedclasses.remote

import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/** Each call takes the encrypted JSON of its request. */
interface TransactionService {
    @POST("payment/request")
    suspend fun makeTransaction(@Body encrypted: String): TransactionResponseBody

    /**
     * Shares its response type with makeTransaction.
     */
    @POST("payment/query")
    suspend fun queryTransaction(@Body encrypted: String): TransactionResponseBody
}
