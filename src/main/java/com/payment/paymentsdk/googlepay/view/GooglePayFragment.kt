/*
 * Runs one Google Pay payment. It reads the configuration and the Google Pay token JSON from its
 * arguments, builds the view model over a new repository, and starts the transaction. It then ends
 * through the PaymentFragment finish helpers as view-model events arrive. A 3-D Secure redirect
 * stacks a D3sFragment over the activity content. Create it through newInstance so that both
 * argument keys are present.
 */
package com.payment.paymentsdk.googlepay.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.payment.paymentsdk.R
import com.payment.paymentsdk.d3s.view.D3sFragment
import com.payment.paymentsdk.googlepay.model.repo.GooglePayRepository
import com.payment.paymentsdk.googlepay.viewmodel.GooglePay3dsData
import com.payment.paymentsdk.googlepay.viewmodel.GooglePayViewModel
import com.payment.paymentsdk.googlepay.viewmodel.factory.GooglePayViewModelFactory
import com.payment.paymentsdk.helper.extensions.findChildView
import com.payment.paymentsdk.helper.extensions.setVisibility
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.sharedclasses.base.PaymentFragment
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody

internal class GooglePayFragment : PaymentFragment() {

    private var mProgressBar: ProgressBar? = null

    /**
     * Lazy, so the arguments are read only after they are attached. It is null when the fragment
     * was built without these arguments.
     */
    private val ptConfig: PaymentSdkConfigurationDetails? by lazy {
        arguments?.getParcelable("ptConfig")
    }

    private val tokenJson: String? by lazy {
        arguments?.getString("google_pay_token_json")
    }

    /**
     * The factory runs only when the view model is first created. After recreation the stored
     * instance is reused and this factory is not called again.
     */
    private val viewModel: GooglePayViewModel by viewModels {
        GooglePayViewModelFactory(GooglePayRepository(), ptConfig)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_google_pay, container, false)
        // The cast fails at runtime unless the layout holds a ProgressBar with this id.
        mProgressBar = view.findChildView(R.id.progress_bar) as ProgressBar

        // The observers are bound to viewLifecycleOwner, so they are dropped with this view and
        // attached again on the next onCreateView.
        observeViewModel()

        // Missing plugin fields become empty strings, so buildDeviceInfo always receives non-null
        // values.
        val pluginName = ptConfig?.pluginName ?: ""
        val pluginVersion = ptConfig?.pluginVersion ?: ""
        viewModel.deviceInfo = deviceInfoCollector.buildDeviceInfo(pluginName, pluginVersion)

        val token = tokenJson
        // A null or empty token cannot be submitted. The user sees a toast and the payment is
        // cancelled before any request is made.
        if (token.isNullOrEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.payment_sdk_error_generic), Toast.LENGTH_SHORT).show()
            cancelPayment()
            return view
        }

        // Only the token length is logged, and only the last 20 characters of the callback.
        Log.d(
            "GooglePaySDK",
            "GooglePayFragment start tokenJsonLen=${token.length} profileId=${ptConfig?.profileId} callback=${ptConfig?.callback?.takeLast(20)}"
        )
        // A recreated view (after rotation) keeps the view model and its request, so it pays once.
        if (savedInstanceState == null) viewModel.doTransaction(token)

        return view
    }

    private fun observeViewModel() {
        // A null status counts as not loading.
        viewModel.statusLiveData.observe(viewLifecycleOwner) { showProgress(it == true) }
        viewModel.getTransactionLiveData().observe(viewLifecycleOwner) { handleTransaction(it) }
        // A null redirect value is ignored, so no challenge is opened for it.
        viewModel.getRedirectLiveData().observe(viewLifecycleOwner) { it?.let(::showD3sChallenge) }
        viewModel.redirectEvent.observe(viewLifecycleOwner) { handleError(it) }
        viewModel.errorEvent.observe(viewLifecycleOwner) { showGenericError(it) }
        viewModel.successEvent.observe(viewLifecycleOwner) { showNetworkError(it) }
    }

    private fun showProgress(show: Boolean) {
        mProgressBar?.setVisibility(show)
    }

    /**
     * Only true triggers the toast and the finish. A false emission does nothing.
     */
    private fun showGenericError(show: Boolean) {
        if (show) {
            Toast.makeText(requireContext(), getString(R.string.payment_sdk_error_generic), Toast.LENGTH_SHORT).show()
            finishWithMessage(R.string.payment_sdk_error_generic)
        }
    }

    private fun showNetworkError(show: Boolean) {
        if (show) {
            Toast.makeText(requireContext(), getString(R.string.payment_sdk_error_network), Toast.LENGTH_SHORT).show()
            finishWithMessage(R.string.payment_sdk_error_network)
        }
    }

    private fun handleTransaction(transactionResponseBody: TransactionResponseBody?) {
        finishWithTransaction(transactionResponseBody!!)
    }

    private fun handleError(errorResponse: ErrorResponseBody?) {
        finishWithError(errorResponse)
    }

    /**
     * Opens the 3-D Secure challenge with the redirect URL and transaction reference from the view
     * model. The profile id and callback come from the config and may be null.
     */
    private fun showD3sChallenge(authResponse: GooglePay3dsData) {
        addFragmentToBackStack(
            D3sFragment.newInstance(
                ptConfig?.profileId,
                authResponse.redirectUrl,
                ptConfig?.callback,
                authResponse.tranRef,
                false
            )
        )
    }

    /**
     * Adds the fragment over android.R.id.content instead of replacing this one. Pressing back
     * pops it and shows this fragment again.
     */
    private fun addFragmentToBackStack(fragment: Fragment) {
        requireActivity().supportFragmentManager.beginTransaction().apply {
            addToBackStack(null)
            add(android.R.id.content, fragment, "").commit()
        }
    }

    companion object {
        /**
         * These argument keys must match the ones read by the lazy properties above, or those
         * properties read null.
         */
        fun newInstance(ptConfig: PaymentSdkConfigurationDetails?, googlePayTokenJson: String): GooglePayFragment {
            val googlePayFragment = GooglePayFragment()
            val bundle = Bundle()
            bundle.putParcelable("ptConfig", ptConfig)
            bundle.putString("google_pay_token_json", googlePayTokenJson)
            googlePayFragment.arguments = bundle
            return googlePayFragment
        }
    }
}
