/*
 * Sends a Google Pay request to the payment API on the IO dispatcher and returns a GooglePayResult
 * instead of throwing. Gson serializes the request, RequestUtils turns it into a body, and the API
 * service from DiContainer posts it. Each failure kind becomes one result case.
 */
package com.payment.paymentsdk.googlepay.model.repo

import com.google.gson.Gson
import com.payment.paymentsdk.helper.SdkSettings
import com.payment.paymentsdk.helper.retrofit.RetrofitErrorParser
import com.payment.paymentsdk.sharedclasses.di.DiContainer
import com.payment.paymentsdk.sharedclasses.model.request.googlepay.GooglePayRequest
import com.payment.paymentsdk.sharedclasses.utils.RequestUtils
import java.io.EOFException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal class GooglePayRepository {

    private val apiService = DiContainer.instance.googlePayApi
    /**
     * SdkSettings.getToken() is read once, when the repository is built; a token set later is not seen
     * by this instance.
     */
    private val requestUtils = RequestUtils(SdkSettings.getToken())

    suspend fun submitRequest(
        request: GooglePayRequest
    ): GooglePayResult = withContext(Dispatchers.IO) {
        try {
            val json = Gson().toJson(request)
            val rawBody = requestUtils.createRequestBody(json)
            val response = apiService.postGooglePay(rawBody!!)
            GooglePayResult.Success(response)
        } catch (e: EOFException) {
            GooglePayResult.Empty
        } catch (e: HttpException) {
            // HttpException covers non-2xx replies. The parsed error body is logged and handed to
            // the caller.
            val parsedError = RetrofitErrorParser.parse(e)
            println("payment_sdk_Logs : Parsing Result ❌ HttpException code=${e.code()} body=${parsedError}")
            GooglePayResult.BadRequest(parsedError)
        } catch (e: IOException) {
            println("payment_sdk_Logs : Parsing Result ❌ IOException ${e.message}")
            GooglePayResult.NetworkError
        } catch (e: Exception) {
            println("payment_sdk_Logs : Parsing Result ❌ Exception ${e.javaClass.name}:${e.message}")
            GooglePayResult.UnknownError
        }
    }
}
