/*
 * Runs a Samsung Pay payment. It builds a transaction request from the stored configuration and a
 * token, sends it through the repository in viewModelScope, and publishes the outcome to LiveData
 * fields that the screen observes.
 */
package com.payment.paymentsdk.samsungpay.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.payment.paymentsdk.helper.base.BaseViewModel
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.samsungpay.model.TransactionRequestBuilder
import com.payment.paymentsdk.samsungpay.model.repo.SamsungPayRepository
import com.payment.paymentsdk.sharedclasses.model.ApiResult
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import kotlinx.coroutines.launch

internal class SamsungPayViewModel(
    private val repository: SamsungPayRepository,
    private val configDetails: PaymentSdkConfigurationDetails?
) : BaseViewModel() {

    val loading = MutableLiveData<Boolean>()
    val successData = MutableLiveData<TransactionResponseBody>()
    val errorData = MutableLiveData<TransactionResponseBody>()
    fun processPayment(samPayToken: String?) {
        // The request is built on the caller before the coroutine starts. A null configuration or
        // a malformed token therefore throws here, not inside the coroutine.
        val request = buildRequest(samPayToken, configDetails!!)
        viewModelScope.launch {
            // The status is set true before the suspending call and false after it, so observers
            // see a busy state for the whole request.
            statusLiveData.value = true
            val transactionResult = repository.makeTransaction(request)
            statusLiveData.value = false
            // Success and Failure values are cast to TransactionResponseBody and sent to separate
            // LiveData fields. An Exception's value goes to redirectEvent.
            when (transactionResult) {
                is ApiResult.Success -> successData.value = transactionResult.value as TransactionResponseBody
                is ApiResult.Failure -> errorData.value = transactionResult.value as TransactionResponseBody
                is ApiResult.Exception -> redirectEvent.value = transactionResult.value
                ApiResult.Cancelled -> successEvent.value = true
                ApiResult.Pending -> errorEvent.value = true
            }

        }
    }

    /**
     * Creates a new builder for each call, so no token or device info carries over between
     * payments.
     */
    fun buildRequest(samPayToken: String?, ptConfigData: PaymentSdkConfigurationDetails): TransactionRequestBody {
        return TransactionRequestBuilder(ptConfigData).withSamPayToken(samPayToken).withDeviceInfo(deviceInfo).build()
    }

}
