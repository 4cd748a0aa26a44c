/*
 * Base fragment for payment screens that reports the payment outcome to the host activity and
 * tracks whether a payment is in progress. Each finish or cancel method casts the activity to
 * ActivityReturnResult, passes it a result, then clears the in-progress flag. The host activity
 * must implement ActivityReturnResult, or the cast throws ClassCastException.
 */
package com.payment.paymentsdk.sharedclasses.base

import androidx.fragment.app.Fragment
import com.payment.paymentsdk.PaymentSdkCallbacks
import com.payment.paymentsdk.helper.utilities.DeviceInfoCollector
import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.sharedclasses.interfaces.ActivityReturnResult
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.sharedclasses.model.response.toPaymentSdkTransactionDetails

internal open class PaymentFragment : Fragment(), PaymentSdkCallbacks {
    /**
     * Created on first access, which must happen while the fragment is attached, since
     * requireActivity throws otherwise.
     */
    val deviceInfoCollector by lazy { createDeviceInfoCollector(this) }

    /**
     * Starts true, so the fragment counts as busy until a finish, cancel or hideProgress call
     * clears it.
     */
    final override var paymentInProgress: Boolean = true

    companion object {
        private fun createDeviceInfoCollector(fragment: PaymentFragment): DeviceInfoCollector = DeviceInfoCollector(fragment.requireActivity())
    }

    internal fun hideProgress() = updateProgress(false)

    internal fun cancelPayment()  {
        (requireActivity() as ActivityReturnResult).returnCancelToTheCaller()
        updateProgress(false)
    }

    internal fun showProgress() = updateProgress(true)

    internal fun finishWithTransaction(response: TransactionResponseBody) {
        (requireActivity() as ActivityReturnResult).returnPaymentFinishedToTheCaller(response.toPaymentSdkTransactionDetails())
        updateProgress(false)
    }

    private fun updateProgress(isProgressVisible: Boolean) {
        paymentInProgress = isProgressVisible
        (activity as? PaymentSdkCallbacks)?.paymentInProgress = isProgressVisible
    }

    /**
     * A null errorResp gives an error whose fields are all null, and a non-numeric code such as
     * "E1" becomes a null code through toIntOrNull.
     */
    internal fun finishWithError(errorResp: ErrorResponseBody?) {
        (requireActivity() as ActivityReturnResult).returnErrorToTheCaller(
            PaymentSdkError(
                errorResp?.code?.toIntOrNull(),
                errorResp?.msg,
                errorResp?.trace,
            ),
        )
        updateProgress(false)
    }

    /** Ends the payment with code -1 and the string resource's text. */
    internal fun finishWithMessage(message: Int) = finishWithError(ErrorResponseBody("-1", getString(message)))

    internal fun finishWithValidationError(validationMsg: String) {
        (requireActivity() as ActivityReturnResult).returnErrorToTheCaller(
            PaymentSdkError(
                -1,
                validationMsg,
                null
            )
        )
        updateProgress(false)
    }
}
