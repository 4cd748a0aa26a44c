/*
 * Sends one payment request and turns the result into a ResponseWrapper. The request is serialised
 * to JSON, encrypted by the given RequestUtils, and posted through a TransactionService built from
 * the shared DiContainer Retrofit. Each exception type is caught and mapped, so callers branch on
 * the wrapper instead of catching errors.
 */
package com.payment.paymentsdk.creditcard.model.repo

import com.google.gson.Gson
import com.payment.paymentsdk.d3s.model.responsewrappers.ResponseWrapper
import com.payment.paymentsdk.helper.extensions.toJson
import com.payment.paymentsdk.helper.retrofit.RetrofitErrorParser
import com.payment.paymentsdk.sharedclasses.di.DiContainer
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.remote.TransactionService
import com.payment.paymentsdk.sharedclasses.utils.RequestUtils
import java.io.IOException
import retrofit2.HttpException

/** Sends a payment request, encrypted, and wraps every outcome the way TransactionRepository does. */
class CreditCardRepository(private val encryptor: RequestUtils) {

    /**
     * Created once per repository, when it is constructed.
     */
    private val transactionService = DiContainer.retrofit.create(TransactionService::class.java)

    suspend fun makeTransaction(request: TransactionRequestBody): ResponseWrapper = try {
        // HttpException is not an IOException, so HTTP error statuses are taken by the first catch
        // and never reach the network branch.
        ResponseWrapper.Success(transactionService.makeTransaction(encryptor.encrypt(request.toJson())))
    } catch (apiException: HttpException) {
        // A non-JSON error body, or one that parses to null, gives UnknownError.
        runCatching { Gson().fromJson(RetrofitErrorParser.parse(apiException), ErrorResponseBody::class.java) }
            .getOrNull()?.let { ResponseWrapper.ApiError(it) } ?: ResponseWrapper.UnknownError
    } catch (noInternetException: IOException) {
        // Connection failures and timeouts land here. This catch must stay ahead of the Exception
        // catch, which would otherwise take them.
        ResponseWrapper.NetworkError
    } catch (unknownException: Exception) {
        // Anything else, including a failing encryption or JSON step, becomes UnknownError.
        ResponseWrapper.UnknownError
    }
}
