/*
 * Assembles a GooglePayRequest from the SDK configuration plus a Google Pay token and optional
 * device info supplied through chained setters. The setters store their values in mutable fields
 * that build() reads. withTokenJson must therefore be called before build(), otherwise build()
 * throws IllegalArgumentException. Missing configuration values become empty strings rather than
 * nulls.
 */
package com.payment.paymentsdk.googlepay.model

import com.google.gson.Gson
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.sharedclasses.model.request.PtDeviceInfo
import com.payment.paymentsdk.sharedclasses.model.request.googlepay.CustomerDetails
import com.payment.paymentsdk.sharedclasses.model.request.googlepay.DeviceInfo
import com.payment.paymentsdk.sharedclasses.model.request.googlepay.GooglePayRequest
import com.payment.paymentsdk.sharedclasses.model.request.googlepay.GooglePayToken

class GooglePayRequestBuilder(private val configData: PaymentSdkConfigurationDetails) {

    private var googlePayToken: GooglePayToken? =
        null
    private var deviceInfo: PtDeviceInfo? = null
    /**
     * Parses the token JSON with Gson into a GooglePayToken, so malformed JSON fails here rather
     * than in build().
     */
    fun withTokenJson(tokenJson: String): GooglePayRequestBuilder {
        googlePayToken =
            Gson().fromJson(tokenJson, GooglePayToken::class.java)
        return this
    }

    /**
     * Null is accepted, in which case build() sends platform "android" and empty model, version
     * and sdk_version.
     */
    fun withDeviceInfo(deviceInfo: PtDeviceInfo?): GooglePayRequestBuilder { this.deviceInfo = deviceInfo
        return this }

    /**
     * Numeric fields also get fallbacks: a profileId of "123" becomes 123 while a missing or
     * non-numeric one becomes 0, and a null amount is sent as "0.0".
     */
    fun build(): GooglePayRequest {
        val billing = configData.billingDetails
        return GooglePayRequest(
            profile_id = configData.profileId?.toIntOrNull() ?: 0,
            tran_type = configData.transactionType.orEmpty(),
            cart_id = configData.cartId.orEmpty(),
            cart_description = configData.cartDescription.orEmpty(),
            cart_currency = configData.currencyCode.orEmpty(),
            cart_amount = configData.amount?.toString() ?: "0.0",
            `return` = configData.callback.orEmpty(),
            callback = configData.callback.orEmpty(),
            customer_details = CustomerDetails(
                name = billing?.name.orEmpty(),
                email = billing?.email.orEmpty(),
                phone = billing?.phone.orEmpty(),
                country = billing?.countryCode.orEmpty()
            ),
            device_info = DeviceInfo(
                platform = deviceInfo?.platform ?: "android",
                model =deviceInfo?.model ?: "",
                version =  deviceInfo?.osVersion ?: "",
                sdk_version = deviceInfo?.sdkVersion ?: "",
            ),
            google_pay_token = googlePayToken
                ?: throw IllegalArgumentException("Google Pay token must be set before building the request")
        )
    }
}
