package com.payment.paymentsdk.integrationmodels

import com.payment.paymentsdk.sharedclasses.model.request.CustomerDetails
import com.payment.paymentsdk.sharedclasses.model.response.PaymentResult

/** The outcome of a payment or query as the caller gets it. */
data class PaymentSdkTransactionDetails(
    val transactionReference: String?,
    val transactionType: String?,
    val cartID: String?,
    val cartDescription: String?,
    val cartCurrency: String?,
    val cartAmount: String?,
    val paymentResult: PaymentResult?,
    val token: String?,
    val maskedCard: String?,
    val cardScheme: String?,
    val customerDetails: CustomerDetails?,
    val shippingDetails: CustomerDetails?
)
