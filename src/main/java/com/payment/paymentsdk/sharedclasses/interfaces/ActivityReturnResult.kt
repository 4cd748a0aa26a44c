/*
 * The three ways a payment ends for the caller: cancelled, finished with transaction details, or
 * failed with an error.
 */
package com.payment.paymentsdk.sharedclasses.interfaces

import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionDetails

/** Implemented by the SDK's activity: the payment screens hand their outcome to the caller through it. */
interface ActivityReturnResult {
    fun returnCancelToTheCaller()
    fun returnPaymentFinishedToTheCaller(details: PaymentSdkTransactionDetails)
    fun returnErrorToTheCaller(error: PaymentSdkError)
}
