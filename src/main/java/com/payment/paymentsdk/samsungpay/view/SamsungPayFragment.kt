/*
 * Pays with a Samsung Pay token and ends the payment with the outcome. The configuration and token
 * arrive as arguments from newInstance. The view model is built from that configuration, given
 * device details, and asked once to process the token. Its LiveData show progress and send
 * results, errors and events to the finish methods.
 */
package com.payment.paymentsdk.samsungpay.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.payment.paymentsdk.R
import com.payment.paymentsdk.helper.SdkSettings
import com.payment.paymentsdk.helper.extensions.findView
import com.payment.paymentsdk.helper.extensions.setVisibility
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.samsungpay.model.repo.SamsungPayRepository
import com.payment.paymentsdk.samsungpay.viewmodel.SamsungPayViewModel
import com.payment.paymentsdk.samsungpay.viewmodel.factory.SamsungPayViewModelFactory
import com.payment.paymentsdk.sharedclasses.base.PaymentFragment
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.utils.RequestUtils

/** Pays with the Samsung Pay token the host app got, showing progress until the outcome ends the payment. */
internal class SamsungPayFragment : PaymentFragment() {

    /**
     * Read once, on first use; missing arguments give null, which the factory accepts.
     */
    private val config: PaymentSdkConfigurationDetails? by lazy { arguments?.getParcelable("ptConfig") }

    private val viewModel: SamsungPayViewModel by viewModels {
        SamsungPayViewModelFactory(SamsungPayRepository(RequestUtils(SdkSettings.getToken())), config)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_samsung_pay, container, false)
        val progressBar = view.findView<ProgressBar>(R.id.progress_bar)
        // Only a true status shows the bar, so null hides it.
        viewModel.statusLiveData.observe(viewLifecycleOwner) { progressBar.setVisibility(it == true) }
        viewModel.successData.observe(viewLifecycleOwner) { finishWithTransaction(it) }
        viewModel.errorData.observe(viewLifecycleOwner) {
            // A missing paymentResult leaves the code and message null, while the trace is still
            // passed on.
            finishWithError(ErrorResponseBody(it.paymentResult?.code, it.paymentResult?.message, it.trace))
        }
        viewModel.redirectEvent.observe(viewLifecycleOwner) { finishWithError(it) }
        viewModel.successEvent.observe(viewLifecycleOwner) { finishWithMessage(R.string.payment_sdk_error_network) }
        viewModel.errorEvent.observe(viewLifecycleOwner) { finishWithMessage(R.string.payment_sdk_error_generic) }

        // A missing plugin name or version is sent as an empty string, and this runs on every view
        // creation.
        viewModel.deviceInfo = deviceInfoCollector.buildDeviceInfo(config?.pluginName ?: "", config?.pluginVersion ?: "")
        // This runs only on first creation. After recreation the state is non-null, and the view
        // model, which survives recreation, is not asked again, so the token is not sent twice.
        if (state == null) viewModel.processPayment(arguments?.getString("samsungPayToken"))
        return view
    }

    companion object {
        fun newInstance(config: PaymentSdkConfigurationDetails, samsungPayToken: String?) = SamsungPayFragment().apply {
            arguments = bundleOf("ptConfig" to config, "samsungPayToken" to samsungPayToken)
        }
    }
}
