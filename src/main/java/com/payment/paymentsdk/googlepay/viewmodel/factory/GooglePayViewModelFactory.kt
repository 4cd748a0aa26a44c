/*
 * Builds GooglePayViewModel from the repository and the caller's configuration held by the
 * factory; a null configuration is passed on as is.
 */
package com.payment.paymentsdk.googlepay.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.googlepay.model.repo.GooglePayRepository
import com.payment.paymentsdk.googlepay.viewmodel.GooglePayViewModel
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails

internal class GooglePayViewModelFactory(
    private val repository: GooglePayRepository,
    private val config: PaymentSdkConfigurationDetails?
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, so use this factory only for GooglePayViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = GooglePayViewModel(repository, config) as T
}
