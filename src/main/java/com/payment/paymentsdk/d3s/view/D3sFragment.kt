/*
 * Runs the 3-D Secure step in a WebView and ends the payment with what the view model reports. The
 * redirectUrl, returnUrl, tranRef, profileId and confirmOnBack values are read back by key, so the
 * fragment must be built through newInstance. When a navigation starts at the return URL, loading
 * stops and the view model queries the transaction. The view model's LiveData then show progress
 * and send each result or event to one of the finish methods.
 */
package com.payment.paymentsdk.d3s.view

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.payment.paymentsdk.R
import com.payment.paymentsdk.d3s.viewmodel.TransactionViewModel
import com.payment.paymentsdk.d3s.viewmodel.factory.TransactionViewModelFactory
import com.payment.paymentsdk.helper.extensions.findView
import com.payment.paymentsdk.helper.extensions.setVisibility
import com.payment.paymentsdk.helper.extensions.showConfirmationDialog
import com.payment.paymentsdk.sharedclasses.base.PaymentFragment

/**
 * Shows the 3-D Secure challenge page. When the page sends the browser on to the return URL the
 * transaction is queried and its outcome ends the payment.
 */
internal class D3sFragment : PaymentFragment() {

    /**
     * The factory runs once per fragment scope, so a recreated view observes the same view model.
     */
    private val viewModel: TransactionViewModel by viewModels { TransactionViewModelFactory() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_d3s, container, false)
        val args = requireArguments()
        val progressBar = view.findView<ProgressBar>(R.id.d3s_progress_bar)
        // Only a true status shows the bar, so null hides it.
        viewModel.statusLiveData.observe(viewLifecycleOwner) { progressBar.setVisibility(it == true) }
        viewModel.transactionData.observe(viewLifecycleOwner) { finishWithTransaction(it) }
        // The redirect event's value goes straight to finishWithError, while the two plain events
        // end with fixed messages.
        viewModel.redirectEvent.observe(viewLifecycleOwner) { finishWithError(it) }
        viewModel.successEvent.observe(viewLifecycleOwner) { finishWithMessage(R.string.payment_sdk_error_network) }
        viewModel.errorEvent.observe(viewLifecycleOwner) { finishWithMessage(R.string.payment_sdk_error_generic) }

        // A missing return URL becomes empty, and the check below treats an empty one as never
        // matching.
        val returnUrl = args.getString("returnUrl").orEmpty()
        view.findView<WebView>(R.id.d3s_web_view).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
                    // Every URL starts with the empty string, so without the empty check the first
                    // page load would start the query. The prefix match also accepts the return
                    // URL followed by a query string.
                    if (returnUrl.isEmpty() || !url.startsWith(returnUrl)) return
                    // Stops the return page from loading in the WebView, so only the transaction
                    // query decides the outcome.
                    webView.stopLoading()
                    // A missing tranRef or profileId is sent as an empty string.
                    viewModel.requestTransaction(args.getString("tranRef").orEmpty(), args.getString("profileId").orEmpty())
                }
            }
            // Loading starts only after the client is set, so the client sees the first
            // navigation.
            loadUrl(args.getString("redirectUrl").orEmpty())
        }

        // The card flow asks before cancelling, as the card screen does; otherwise Back pops the challenge.
        if (args.getBoolean("confirmOnBack")) {
            // The callback is tied to viewLifecycleOwner, so it is removed when this view is
            // destroyed.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
                showConfirmationDialog(getString(R.string.payment_sdk_confirmation), getString(R.string.payment_sdk_cancel_alert)) {
                    cancelPayment()
                }
            }
        }
        return view
    }

    companion object {
        /**
         * Null strings are stored as given and read back as empty strings. confirmOnBack defaults
         * to true, so Back asks before cancelling unless the caller passes false.
         */
        fun newInstance(
            profileId: String?,
            redirectUrl: String?,
            returnUrl: String?,
            tranRef: String?,
            confirmOnBack: Boolean = true
        ) = D3sFragment().apply {
            arguments = bundleOf(
                "profileId" to profileId, "redirectUrl" to redirectUrl, "returnUrl" to returnUrl,
                "tranRef" to tranRef, "confirmOnBack" to confirmOnBack
            )
        }
    }
}
