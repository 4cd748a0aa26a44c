/*
 * Builds a card payment request from the configuration and the form values, sends it through
 * CreditCardRepository in viewModelScope, and publishes the outcome on separate LiveData streams.
 * A plain result goes to loadingTransaction and one with a redirect URL to the redirect event. A
 * parsed API error goes to loadingError. Network and unknown failures go to the inherited
 * successEvent and errorEvent, which the getters expose as network and generic error events, and
 * loading is true while a request runs.
 */
package com.payment.paymentsdk.creditcard.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.payment.paymentsdk.creditcard.model.repo.CreditCardRepository
import com.payment.paymentsdk.d3s.model.responsewrappers.ResponseWrapper
import com.payment.paymentsdk.helper.base.BaseViewModel
import com.payment.paymentsdk.helper.livedata.EventLiveData
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.samsungpay.model.TransactionRequestBuilder
import com.payment.paymentsdk.sharedclasses.model.request.CardDetails
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.sharedclasses.sealed.ValidationState
import com.payment.paymentsdk.sharedclasses.validator.PaymentConfigValidator
import kotlinx.coroutines.launch

class CreditCardViewModel(
    private val repository: CreditCardRepository,
    private val validator: PaymentConfigValidator,
    private val config: PaymentSdkConfigurationDetails?
) : BaseViewModel() {

    val loading = MutableLiveData<Boolean>()
    val loadingTransaction = MutableLiveData<TransactionResponseBody?>()
    val loadingError = MutableLiveData<ErrorResponseBody>()
    private val redirectToD3s = EventLiveData<TransactionResponseBody>()

    /** A 3-D Secure answer: the payment goes on at its redirect URL. */
    fun getRedirectEvent(): LiveData<TransactionResponseBody> = redirectToD3s

    fun getGenericErrorEvent(): LiveData<Boolean> = errorEvent

    /**
     * successEvent is set only for NetworkError, so here it signals a network failure.
     */
    fun getNetworkErrorEvent(): LiveData<Boolean> = successEvent

    /** The message of the first rule the configuration breaks, or null when it is valid. */
    fun validationError(): String? =
        validator.getValidationState()?.takeIf { it != ValidationState.ValidState }?.message

    /** A saved card (3DS with saved card info and token) pays with the token and its CVV alone. */
    fun makePayment(
        cardNumber: String,
        expirationYear: String,
        expirationMonth: String,
        cardholderName: String,
        cvv: String,
        saveCard: Boolean
    ) {
        // Without a config nothing happens: loading is never set and no event fires.
        val cfg = config ?: return
        val savedCard = cfg.isSavedCard3ds
        // The built request is copied with the card fields replaced. For a saved card the token is
        // sent with only the CVV; otherwise the full card goes and the token is null. tokenise
        // carries the save-card choice.
        val request = TransactionRequestBuilder(cfg).withDeviceInfo(deviceInfo).build().copy(
            tokenizedCard = cfg.token.takeIf { savedCard },
            cardDetails = if (savedCard) CardDetails(null, null, null, cvv, null)
            else CardDetails(cardNumber, expirationMonth, expirationYear, cvv, cardholderName),
            tokenise = saveCard,
            request3DS = cfg.request3DS
        )
        viewModelScope.launch {
            // viewModelScope runs on the main thread, so LiveData values are set directly rather
            // than posted.
            loading.value = true
            val response = repository.makeTransaction(request)
            loading.value = false
            when (response) {
                is ResponseWrapper.Success -> (response.body as TransactionResponseBody).let {
                    // A null or empty redirectUrl finishes here; any other value hands the
                    // response on for 3-D Secure.
                    if (it.redirectUrl.isNullOrEmpty()) loadingTransaction.value = it else redirectToD3s.value = it
                }
                is ResponseWrapper.ApiError -> loadingError.value = response.body
                // This network failure reaches observers through getNetworkErrorEvent.
                ResponseWrapper.NetworkError -> successEvent.value = true
                ResponseWrapper.UnknownError -> errorEvent.value = true
            }
        }
    }
}
