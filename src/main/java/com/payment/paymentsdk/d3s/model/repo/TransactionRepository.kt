/*
 * Queries a transaction by putting the profile id and transaction reference into a request body,
 * serializing it to JSON, encrypting it with the injected RequestUtils and sending it through a
 * Retrofit TransactionService. Results come back as ResponseWrapper variants instead of
 * exceptions: the service result on success, a parsed error body for HTTP errors, and network or
 * unknown error markers otherwise.
 */
package com.payment.paymentsdk.d3s.model.repo

import android.util.Log
import com.google.gson.Gson
import com.payment.paymentsdk.d3s.model.responsewrappers.ResponseWrapper
import com.payment.paymentsdk.helper.extensions.toJson
import com.payment.paymentsdk.helper.retrofit.RetrofitErrorParser
import com.payment.paymentsdk.sharedclasses.di.DiContainer
import com.payment.paymentsdk.sharedclasses.model.request.QueryTransactionRequestBody
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.remote.TransactionService
import com.payment.paymentsdk.sharedclasses.utils.RequestUtils
import retrofit2.HttpException
import java.io.IOException

class TransactionRepository(private val encryptor: RequestUtils) {

    /**
     * Created once per repository from the shared Retrofit instance in DiContainer.
     */
    private val transactionService = DiContainer.retrofit.create(TransactionService::class.java)

    suspend fun queryTransaction(tranRef: String, profileId: String): ResponseWrapper {
        return try {
            val apiRequest = QueryTransactionRequestBody(profileId, tranRef)
            val encryptedData = encryptor.encrypt(apiRequest.toJson())
            ResponseWrapper.Success(transactionService.queryTransaction(encryptedData))
        } catch (apiException: HttpException) {
            val errorResponse = RetrofitErrorParser.parse(apiException)
            // If the error body cannot be parsed, or parses to null so that the !! throws, the
            // result falls back to UnknownError.
            try {
                val convertedObject = Gson().fromJson(errorResponse, ErrorResponseBody::class.java)
                ResponseWrapper.ApiError(convertedObject!!)
            } catch (e: Exception) {
                ResponseWrapper.UnknownError
            }
        } catch (noInternetException: IOException) {
            ResponseWrapper.NetworkError
        } catch (unknownException: Exception) {
            // An exception with no message is logged as an empty string.
            Log.e("TAG", unknownException.message ?: "")
            ResponseWrapper.UnknownError
        }
    }
}
