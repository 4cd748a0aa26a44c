/*
 * Builds the request body for a recurring charge on a stored token, combining a configuration with
 * optional customer and device details. The with- setters return the builder itself so they chain,
 * and they must run before toRequestBody, which reads the fields at call time; any field left
 * unset is sent as null. The transaction type is fixed to "RECURRING", and the IP address,
 * transaction index and EMV mode are always null.
 */
package com.payment.paymentsdk.tokenizationpayment.model

import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.toCardApproval
import com.payment.paymentsdk.integrationmodels.toCardDiscounts
import com.payment.paymentsdk.sharedclasses.model.request.PtDeviceInfo
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody

class TransactionRequestBuilder(
    private val configDetails: PaymentSdkConfigurationDetails,
) {
    private var deviceInfo: PtDeviceInfo? = null
    private var customerName: String? = null
    private var customerEmail: String? = null
    private var customerPhone: String? = null

    /**
     * Each call builds a new body from the current fields. A null cardDiscount or cardApproval
     * stays null, because the extension converters are called through ?.
     */
    fun toRequestBody() = TransactionRequestBody(
        callback = configDetails.callback,
        amount = configDetails.amount,
        currencyCode = configDetails.currencyCode,
        cartId = configDetails.cartId,
        cartDescription = configDetails.cartDescription,
        transactionType = "RECURRING",
        tokenizedCard = configDetails.token,
        locale = configDetails.locale.toString(),
        profileId = configDetails.profileId,
        ipAddress = null,
        tranIndex = null,
        customerEmail = customerEmail,
        customerName = customerName,
        customerPhone = customerPhone,
        ptDeviceInfo = deviceInfo,
        emvMode = null,
        cardDiscount = configDetails.cardDiscount?.map { it.toCardDiscounts() },
        cardApproval = configDetails.cardApproval?.toCardApproval()
    )

    /**
     * apply returns this builder, so calls chain as
     * builder.withDeviceInfo(d).withCustomerName(n).toRequestBody().
     */
    fun withDeviceInfo(deviceInfo: PtDeviceInfo?) = apply {
        this.deviceInfo = deviceInfo
    }

    fun withCustomerName(customerName: String?) = apply {
        this.customerName = customerName
    }

    fun withCustomerEmail(customerEmail: String?) = apply {
        this.customerEmail = customerEmail
    }

    fun withCustomerPhone(customerPhone: String?) = apply {
        this.customerPhone = customerPhone
    }
}
