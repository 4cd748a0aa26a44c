/*
 * Builds the 3-D Secure view model with a repository whose requests carry whatever token
 * SdkSettings returns when the view model is created.
 */
package com.payment.paymentsdk.d3s.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.d3s.model.repo.TransactionRepository
import com.payment.paymentsdk.d3s.viewmodel.TransactionViewModel
import com.payment.paymentsdk.helper.SdkSettings
import com.payment.paymentsdk.sharedclasses.utils.RequestUtils

class TransactionViewModelFactory : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, so every call yields a TransactionViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        TransactionViewModel(TransactionRepository(RequestUtils(SdkSettings.getToken()))) as T
}
