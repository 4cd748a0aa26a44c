/*
 * Receives the single outcome of a payment or query. PaymentSdkActivity holds one implementation
 * and calls it through finishWith, which then drops it.
 */
package com.payment.paymentsdk

import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionDetails

/** The caller's side of a payment or query: exactly one of these is called. */
interface CallbackPaymentInterface {
    fun onPaymentFinish(details: PaymentSdkTransactionDetails)
    fun onError(error: PaymentSdkError)
    fun onPaymentCancel()
}
