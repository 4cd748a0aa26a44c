/*
 * Builds the card screen's view model from a repository, a configuration validator and the
 * caller's configuration, which the factory holds and hands over unchanged.
 */
package com.payment.paymentsdk.creditcard.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.creditcard.model.repo.CreditCardRepository
import com.payment.paymentsdk.creditcard.viewmodel.CreditCardViewModel
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.sharedclasses.validator.PaymentConfigValidator

class CreditCardViewModelFactory(
    private val repository: CreditCardRepository,
    private val validator: PaymentConfigValidator,
    private val config: PaymentSdkConfigurationDetails?
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored and every call yields a CreditCardViewModel, so this factory only
     * suits a viewModels call for that type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        CreditCardViewModel(repository, validator, config) as T
}
