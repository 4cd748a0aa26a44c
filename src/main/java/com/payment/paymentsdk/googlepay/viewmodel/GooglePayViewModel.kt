/*
 * Submits a Google Pay token to the backend and hands the outcome to the UI through LiveData.
 * doTransaction needs a non-null config. It builds a request from the config, the token and the
 * deviceInfo inherited from BaseViewModel, then calls the repository in a viewModelScope coroutine
 * and raises statusLiveData around the call. The reply is routed three ways: a non-empty redirect
 * URL goes to redirectLiveData for 3DS, and a success without a redirect or an empty body goes to
 * transactionLiveData as a TransactionResponseBody assembled mostly from config. Every failure
 * kind raises errorEvent. Observers reach the two streams through the getters at the end.
 */
package com.payment.paymentsdk.googlepay.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.payment.paymentsdk.googlepay.model.GooglePayRequestBuilder
import com.payment.paymentsdk.googlepay.model.repo.GooglePayRepository
import com.payment.paymentsdk.googlepay.model.repo.GooglePayResult
import com.payment.paymentsdk.helper.base.BaseViewModel
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.sharedclasses.model.response.PaymentResult
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import kotlinx.coroutines.launch

internal class GooglePayViewModel(
    private val repository: GooglePayRepository,
    private val config: PaymentSdkConfigurationDetails?
) : BaseViewModel() {

    private val tag = "GooglePaySDKVM"

    private val transactionLiveData = MutableLiveData<TransactionResponseBody>()
    private val redirectLiveData = MutableLiveData<GooglePay3dsData?>()

    /**
     * Builds the Google Pay request and submits it.
     *
     * @param googlePayTokenJson Google Pay token JSON.
     */
    fun doTransaction(googlePayTokenJson: String) {
        // With no config there is nothing to build from, so the call returns at once. No progress
        // flag, error event or result is emitted, and observers see nothing.
        val cfg = config ?: return

        Log.d(tag, "doTransaction start tokenJsonLen=${googlePayTokenJson.length} profileId=${cfg.profileId} tranType=${cfg.transactionType} cartId=${cfg.cartId}")

        // deviceInfo is whatever BaseViewModel holds at this moment, possibly null, so the caller
        // must set it before calling doTransaction.
        val request = GooglePayRequestBuilder(cfg)
            .withTokenJson(googlePayTokenJson)
            .withDeviceInfo(deviceInfo)
            .build()

        // viewModelScope runs on the main dispatcher, which is why the LiveData below can be
        // assigned with .value directly.
        viewModelScope.launch {
            statusLiveData.value = true
            Log.d(tag, "doTransaction calling backend")
            val result = repository.submitRequest(request)
            // The flag is cleared before the result is examined, so observers see loading end
            // before any result or error arrives.
            statusLiveData.value = false

            when (result) {
                is GooglePayResult.Success -> {
                    val body = result.data
                    val redirect = body.redirect_url
                    // isNullOrEmpty treats null and "" alike, so a redirect_url of "" takes the
                    // no-3DS branch.
                    if (!redirect.isNullOrEmpty()) {
                        // 3DS required: hand the redirect to the observer
                        redirectLiveData.value = GooglePay3dsData(
                            redirectUrl = body.redirect_url,
                            tranRef = body.tran_ref
                        )
                    } else {
                        // The backend status fills the response code, the response message and the
                        // PaymentResult code.
                        val status = body.status
                        // Arguments are positional. Amount and currency each appear twice, amount
                        // is stringified through ?. so a null amount stays null, and tran_ref is
                        // the only value taken from the body apart from status.
                        transactionLiveData.value = TransactionResponseBody(
                            cfg.amount?.toString(),
                            status,
                            status,
                            cfg.currencyCode,
                            cfg.cartDescription,
                            cfg.cartId,
                            null,
                            null,
                            PaymentResult(status, "Google Pay request accepted", "P", null),
                            cfg.callback,
                            null,
                            null,
                            null,
                            body.tran_ref,
                            cfg.transactionType,
                            cfg.currencyCode,
                            cfg.amount?.toString(),
                            null,
                            null,
                            cfg.profileId,
                            null
                        ).also {
                            Log.d(tag, "Parsing Result ✅ googlepay(no3ds) tranRef=${body.tran_ref} status=$status")
                        }
                    }
                }
                // There is no body to read, so the status is fixed at "200" and the transaction
                // reference slot stays null.
                GooglePayResult.Empty -> {
                    // Empty body: treated as a pending result.
                    transactionLiveData.value = TransactionResponseBody(
                        cfg.amount?.toString(),
                        "200",
                        "Google Pay request accepted (empty body)",
                        cfg.currencyCode,
                        cfg.cartDescription,
                        cfg.cartId,
                        null,
                        null,
                        PaymentResult("200", "Google Pay request accepted", "P", null),
                        cfg.callback,
                        null,
                        null,
                        null,
                        null,
                        cfg.transactionType,
                        cfg.currencyCode,
                        cfg.amount?.toString(),
                        null,
                        null,
                        cfg.profileId,
                        null
                    ).also {
                        Log.d(tag, "Parsing Result ✅ googlepay(empty-body) -> returning pending result")
                    }
                }
                is GooglePayResult.BadRequest -> errorEvent.value = true
                // BadRequest, NetworkError and UnknownError all raise the same errorEvent with no
                // detail, so observers cannot tell them apart.
                GooglePayResult.NetworkError -> errorEvent.value = true
                GooglePayResult.UnknownError -> errorEvent.value = true
            }
        }
    }

    /**
     * The getters return the mutable instances themselves, so anything holding them can also post
     * values.
     */
    fun getTransactionLiveData(): MutableLiveData<TransactionResponseBody> = transactionLiveData
    fun getRedirectLiveData(): MutableLiveData<GooglePay3dsData?> = redirectLiveData
}
