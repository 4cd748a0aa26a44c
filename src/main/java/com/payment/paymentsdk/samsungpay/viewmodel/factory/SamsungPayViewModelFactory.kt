/*
 * Builds SamsungPayViewModel from the repository and the optional configuration that
 * SamsungPayFragment supplies.
 */
package com.payment.paymentsdk.samsungpay.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.samsungpay.model.repo.SamsungPayRepository
import com.payment.paymentsdk.samsungpay.viewmodel.SamsungPayViewModel

internal class SamsungPayViewModelFactory(
    private val repository: SamsungPayRepository,
    private val config: PaymentSdkConfigurationDetails?
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, so use this factory only for SamsungPayViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SamsungPayViewModel(repository, config) as T
}
