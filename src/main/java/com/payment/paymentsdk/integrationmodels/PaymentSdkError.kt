/*
 * An error handed back to the caller, with an optional code, message and trace.
 */
package com.payment.paymentsdk.integrationmodels

data class PaymentSdkError(
    val code: Int?,
    val msg: String?,
    val trace: String?
)
