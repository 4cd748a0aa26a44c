/*
 * Runs the transaction query for the UI. requestTransaction launches the repository call in
 * viewModelScope and raises the statusLiveData loading flag. It then routes the ResponseWrapper
 * result to transactionData or to one of the event fields inherited from BaseViewModel.
 */
package com.payment.paymentsdk.d3s.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.payment.paymentsdk.d3s.model.repo.TransactionRepository
import com.payment.paymentsdk.d3s.model.responsewrappers.ResponseWrapper
import com.payment.paymentsdk.helper.base.BaseViewModel
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import kotlinx.coroutines.launch

class TransactionViewModel(
    private val repository: TransactionRepository
) : BaseViewModel() {

    /**
     * Receives the response body only when the query succeeds.
     */
    val transactionData = MutableLiveData<TransactionResponseBody>()


    fun requestTransaction(tranRef: String,profileId: String) {
        viewModelScope.launch {
            // Set before the suspending call, and every branch below clears it, so the flag stays
            // true only while the request is in flight.
            statusLiveData.value = true
            when (val response = repository.queryTransaction(tranRef, profileId)) {
                is ResponseWrapper.Success -> {
                    statusLiveData.value = false
                    transactionData.value = response.body as TransactionResponseBody
                }
                is ResponseWrapper.ApiError -> {
                    statusLiveData.value = false
                    redirectEvent.value = response.body
                }
                ResponseWrapper.NetworkError -> {
                    statusLiveData.value = false
                    successEvent.value = true
                }
                ResponseWrapper.UnknownError -> {
                    statusLiveData.value = false
                    errorEvent.value = true
                }
            }
        }
    }
}
