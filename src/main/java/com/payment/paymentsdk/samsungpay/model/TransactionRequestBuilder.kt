/*
 * Builds the request body for a Samsung Pay transaction from the merchant configuration, a Samsung
 * Pay token and device info. Callers chain withSamPayToken and withDeviceInfo, then call build.
 * build reads the token and device info as they are at that moment, so the setters must come
 * first, and a skipped setter leaves its field null. Billing, shipping, discount and approval data
 * are converted only when the configuration holds them.
 */
package com.payment.paymentsdk.samsungpay.model

import com.google.gson.Gson
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.customerDetails
import com.payment.paymentsdk.integrationmodels.toCardApproval
import com.payment.paymentsdk.integrationmodels.toCardDiscounts
import com.payment.paymentsdk.integrationmodels.toShippingDetails
import com.payment.paymentsdk.sharedclasses.model.request.PtDeviceInfo
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import com.payment.paymentsdk.sharedclasses.model.request.samsungtoken.SamPayTokenModel

internal class TransactionRequestBuilder(private val configDetails: PaymentSdkConfigurationDetails) {
    private var samPayToken: SamPayTokenModel? = null
    private var deviceInfo: PtDeviceInfo? = null
    fun withSamPayToken(token: String?): TransactionRequestBuilder {
        // The token arrives as a JSON string. Gson returns null for a null string and throws
        // JsonSyntaxException on malformed JSON.
        this.samPayToken = Gson().fromJson(token, SamPayTokenModel::class.java)
        return this
    }

    fun withDeviceInfo(deviceInfo: PtDeviceInfo?): TransactionRequestBuilder {
        this.deviceInfo = deviceInfo
        return this
    }


    fun build(): TransactionRequestBody {

        // Customer details merge the billing details with the customer IP. They are null when
        // there are no billing details.
        val customerDetails = configDetails.billingDetails?.customerDetails(configDetails.customerIp)
        val shippingDetails = configDetails.shippingDetails?.toShippingDetails()

        // The locale is sent as its toString form. Card discounts are mapped one to one, and a
        // null discount list or card approval stays null rather than becoming empty.
        return  TransactionRequestBody(
            callbackUri = configDetails.callback,
            amount = configDetails.amount,
            currency = configDetails.currencyCode,
            cartDescription = configDetails.cartDescription,
            cartId = configDetails.cartId,
            customerDetails = customerDetails,
            locale = configDetails.locale.toString(),
            profileId = configDetails.profileId,
            shippingDetails = shippingDetails,
            tranClass = configDetails.transactionClass,
            tranType = configDetails.transactionType,
            token = samPayToken,
            deviceInfo = deviceInfo,
            cardDiscounts = configDetails.cardDiscount?.map { it.toCardDiscounts() },
            cardApproval = configDetails.cardApproval?.toCardApproval(),
            )
    }

    }
