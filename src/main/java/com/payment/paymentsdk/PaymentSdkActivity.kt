/*
 * Starts a payment or a transaction query from a host activity and returns one outcome to a
 * callback. A public start call stores the callback in a companion field and launches this
 * activity with an intent. The intent carries the kind, the parcelable configuration and an
 * optional token. onCreate either shows the matching payment fragment or runs a query through
 * TransactionViewModel. Every result path goes through finishWith, which delivers to the stored
 * callback, clears it and finishes.
 */
package com.payment.paymentsdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.creditcard.view.CreditCardFragment
import com.payment.paymentsdk.d3s.viewmodel.TransactionViewModel
import com.payment.paymentsdk.d3s.viewmodel.factory.TransactionViewModelFactory
import com.payment.paymentsdk.googlepay.view.GooglePayFragment
import com.payment.paymentsdk.integrationmodels.PaymentSDKQueryConfiguration
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionDetails
import com.payment.paymentsdk.samsungpay.view.FragmentProvider
import com.payment.paymentsdk.samsungpay.view.SamsungPayFragment
import com.payment.paymentsdk.sharedclasses.SdkConfigurationHelper
import com.payment.paymentsdk.sharedclasses.interfaces.ActivityReturnResult
import com.payment.paymentsdk.sharedclasses.model.response.toPaymentSdkTransactionDetails

/**
 * The SDK's screen. The public calls below start it; it shows the payment asked for over
 * android.R.id.content and hands the outcome to the caller's callback, once.
 */
class PaymentSdkActivity : AppCompatActivity(), ActivityReturnResult, PaymentSdkCallbacks {

    /**
     * Kept for PaymentSdkCallbacks; this class starts it at false and never reads or changes it.
     */
    override var paymentInProgress: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment already over
        // android.R.id.content, so returning here avoids adding a second one. The extras are read
        // only on first creation.
        if (savedInstanceState != null) return
        // The config is read as a plain Parcelable and cast per kind below, so a config of the
        // wrong type for its kind throws ClassCastException.
        val config = intent.getParcelableExtra<Parcelable>(EXTRA_CONFIG)
        val token = intent.getStringExtra(EXTRA_TOKEN)
        // KIND_CARD, and any missing or unknown kind, takes the else branch to the card screen.
        when (intent.getStringExtra(EXTRA_KIND)) {
            KIND_QUERY -> query(config as PaymentSDKQueryConfiguration)
            // A missing token reaches Google Pay as an empty string, while Samsung Pay receives it
            // as is, possibly null.
            KIND_GOOGLE_PAY -> show(config as PaymentSdkConfigurationDetails, FragmentProvider(GooglePayFragment.newInstance(config, token.orEmpty())))
            KIND_SAMSUNG_PAY -> show(config as PaymentSdkConfigurationDetails, FragmentProvider(SamsungPayFragment.newInstance(config, token)))
            else -> show(config as PaymentSdkConfigurationDetails, FragmentProvider(CreditCardFragment.newInstance(config)))
        }
    }

    private fun show(config: PaymentSdkConfigurationDetails, fragment: () -> Fragment) {
        // The config is applied to SdkConfigurationHelper before the fragment is added, so it is
        // in place when the fragment's lifecycle starts.
        SdkConfigurationHelper.applyConfigDetails(config)
        // The fragment replaces the window's content view, so this activity needs no layout of its
        // own.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment()).commit()
    }

    private fun query(config: PaymentSDKQueryConfiguration) {
        SdkConfigurationHelper.applyQueryConfig(config)
        val viewModel = ViewModelProvider(this, TransactionViewModelFactory())[TransactionViewModel::class.java]
        // All four observers are attached before the request is sent. The first one to fire
        // finishes the activity and finishWith drops the callback, so only that outcome reaches
        // the caller.
        viewModel.transactionData.observe(this) { returnPaymentFinishedToTheCaller(it.toPaymentSdkTransactionDetails()) }
        // A code such as "400" becomes 400; a null or non-numeric code gives a null code.
        viewModel.redirectEvent.observe(this) { returnErrorToTheCaller(PaymentSdkError(it.code?.toIntOrNull(), it.msg, it.trace)) }
        // Here successEvent carries the network failure, which becomes the network error message.
        viewModel.successEvent.observe(this) { returnErrorToTheCaller(PaymentSdkError(-1, getString(R.string.payment_sdk_error_network), null)) }
        viewModel.errorEvent.observe(this) { returnErrorToTheCaller(PaymentSdkError(-1, getString(R.string.payment_sdk_error_generic), null)) }
        viewModel.requestTransaction(config.transactionReference, config.profileID)
    }

    override fun returnCancelToTheCaller() = finishWith { it.onPaymentCancel() }

    override fun returnPaymentFinishedToTheCaller(details: PaymentSdkTransactionDetails) = finishWith { it.onPaymentFinish(details) }

    override fun returnErrorToTheCaller(error: PaymentSdkError) = finishWith { it.onError(error) }

    /**
     * Delivery happens only while a callback is stored. Clearing it makes any later return a no-op
     * and releases the caller's object, and the activity finishes either way.
     */
    private fun finishWith(deliver: (CallbackPaymentInterface) -> Unit) {
        callback?.let(deliver)
        callback = null
        finish()
    }

    companion object {
        private const val EXTRA_KIND = "kind"
        private const val EXTRA_CONFIG = "ptConfig"
        private const val EXTRA_TOKEN = "token"
        private const val KIND_CARD = "card"
        private const val KIND_GOOGLE_PAY = "googlePay"
        private const val KIND_SAMSUNG_PAY = "samsungPay"
        private const val KIND_QUERY = "query"

        /**
         * This is one shared slot: each start overwrites it, so an outcome goes to the callback
         * from the most recent start.
         */
        private var callback: CallbackPaymentInterface? = null

        /** Pays by card, new or saved, on the SDK's card screen. */
        fun startCardPayment(activity: Activity, config: PaymentSdkConfigurationDetails, callback: CallbackPaymentInterface) =
            start(activity, KIND_CARD, config, null, callback)

        /** Pays with the Google Pay token JSON that the host app got from Google Pay. */
        fun startGooglePayPayment(
            activity: Activity, config: PaymentSdkConfigurationDetails, googlePayTokenJson: String, callback: CallbackPaymentInterface
        ) = start(activity, KIND_GOOGLE_PAY, config, googlePayTokenJson, callback)

        /** Pays with the Samsung Pay credential JSON that the host app got from Samsung Pay. */
        fun startSamsungPayPayment(
            activity: Activity, config: PaymentSdkConfigurationDetails, samsungPayToken: String, callback: CallbackPaymentInterface
        ) = start(activity, KIND_SAMSUNG_PAY, config, samsungPayToken, callback)

        /** Asks the gateway for a transaction by its reference; the caller gets its details or an error. */
        fun queryTransaction(activity: Activity, queryConfig: PaymentSDKQueryConfiguration, callback: CallbackPaymentInterface) =
            start(activity, KIND_QUERY, queryConfig, null, callback)

        private fun start(activity: Activity, kind: String, config: Parcelable, token: String?, callback: CallbackPaymentInterface) {
            // The callback is stored before the launch so it is in place when the activity
            // reports; a null token is put as a null string extra.
            this.callback = callback
            activity.startActivity(
                Intent(activity, PaymentSdkActivity::class.java)
                    .putExtra(EXTRA_KIND, kind).putExtra(EXTRA_CONFIG, config).putExtra(EXTRA_TOKEN, token)
            )
        }
    }
}
