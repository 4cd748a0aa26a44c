/*
 * Runs a Samsung Pay payment through the card repository's transaction call and reshapes its
 * ResponseWrapper into the ApiResult that the Samsung Pay view model reads.
 */
package com.payment.paymentsdk.samsungpay.model.repo

import com.payment.paymentsdk.creditcard.model.repo.CreditCardRepository
import com.payment.paymentsdk.d3s.model.responsewrappers.ResponseWrapper
import com.payment.paymentsdk.sharedclasses.model.ApiResult
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.sharedclasses.utils.RequestUtils

/**
 * Sends a Samsung Pay request through the payment service. Approved answers are Success, declined
 * ones Failure, an error body Exception, no connection Cancelled and anything else Pending, as
 * SamsungPayViewModel reads them.
 */
internal class SamsungPayRepository(private val requestUtils: RequestUtils) {

    /**
     * A new CreditCardRepository is made on each call, and it shares this repository's
     * RequestUtils and so its token.
     */
    suspend fun makeTransaction(request: TransactionRequestBody): ApiResult =
        when (val response = CreditCardRepository(requestUtils).makeTransaction(request)) {
            is ResponseWrapper.Success -> (response.body as TransactionResponseBody).let {
                // Only a paymentResult status of exactly "A" gives Success. Any other status, or a
                // missing paymentResult, gives Failure with the same body.
                if (it.paymentResult?.status == "A") ApiResult.Success(it) else ApiResult.Failure(it)
            }
            is ResponseWrapper.ApiError -> ApiResult.Exception(response.body)
            ResponseWrapper.NetworkError -> ApiResult.Cancelled
            ResponseWrapper.UnknownError -> ApiResult.Pending
        }
}
