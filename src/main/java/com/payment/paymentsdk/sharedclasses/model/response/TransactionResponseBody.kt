/*
 * Maps the gateway's transaction JSON onto TransactionResponseBody with Gson and converts it into
 * the PaymentSdkTransactionDetails handed to the host app. Every field is nullable, so a key
 * missing from the reply stays null instead of failing the decode. returnX holds the JSON key
 * return. The conversion keeps only the reference, type, cart, verdict, token, card and customer
 * fields. Response code and message, redirect URL, trace, totals, class and profile are dropped,
 * so a caller that needs them must read them before converting.
 */
package com.payment.paymentsdk.sharedclasses.model.response

import com.google.gson.annotations.SerializedName
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionDetails
import com.payment.paymentsdk.sharedclasses.model.request.CustomerDetails

/** The gateway's answer for a transaction: its reference, cart, verdict and, for 3-D Secure, where to go. */
data class TransactionResponseBody(
    @SerializedName("cart_amount") val cartAmount: String?,
    @SerializedName("resp_code") val respCode: String?,
    @SerializedName("resp_message") val respMessage: String?,
    @SerializedName("cart_currency") val cartCurrency: String?,
    @SerializedName("cart_description") val cartDescription: String?,
    @SerializedName("cart_id") val cartID: String?,
    @SerializedName("customer_details") val customerDetails: CustomerDetails?,
    @SerializedName("shipping_details") val shippingDetails: CustomerDetails?,
    @SerializedName("payment_result") val paymentResult: PaymentResult?,
    @SerializedName("return") val returnX: String?,
    @SerializedName("redirect_url") val redirectUrl: String?,
    @SerializedName("token") val token: String?,
    @SerializedName("trace") val trace: String?,
    @SerializedName("tran_ref") val tranRef: String?,
    @SerializedName("tran_type") val tranType: String?,
    @SerializedName("tran_currency") val tranCurrency: String?,
    @SerializedName("tran_total") val tranTotal: String?,
    @SerializedName("tran_class") val tranClass: String?,
    @SerializedName("card_scheme") val cardScheme: String?,
    @SerializedName("profile_id") val profileId: String?,
    @SerializedName("masked_card") val maskedCard: String?
)

/**
 * Copies field by field with no checks, so null fields stay null; tranRef becomes
 * transactionReference and tranType becomes transactionType.
 */
fun TransactionResponseBody.toPaymentSdkTransactionDetails() = PaymentSdkTransactionDetails(
    transactionReference = tranRef,
    transactionType = tranType,
    cartID = cartID,
    cartDescription = cartDescription,
    cartCurrency = cartCurrency,
    cartAmount = cartAmount,
    paymentResult = paymentResult,
    token = token,
    maskedCard = maskedCard,
    cardScheme = cardScheme,
    customerDetails = customerDetails,
    shippingDetails = shippingDetails
)
