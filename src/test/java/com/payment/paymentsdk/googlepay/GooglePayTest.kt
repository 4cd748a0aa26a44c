/*
 * Tests the Google Pay start: the token JSON goes with the config through
 * PaymentSdkActivity.startGooglePayPayment, with no card form, and the outcome arrives through the
 * callback. Approval, the 3-D Secure threshold, a refused token and an empty token run against
 * GatewayStub. Screen recreation and GooglePayViewModel's branches run against MockWebServer with
 * queued replies.
 */
package com.payment.paymentsdk.googlepay

import com.payment.paymentsdk.PaymentSdkActivity
import com.payment.paymentsdk.PaymentSdkHarness
import com.payment.paymentsdk.R
import com.payment.paymentsdk.d3s.view.D3sFragment
import com.payment.paymentsdk.googlepay.model.repo.GooglePayRepository
import com.payment.paymentsdk.googlepay.viewmodel.GooglePayViewModel
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.sharedclasses.PaymentSdkGlobals
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GooglePayTest : PaymentSdkHarness() {

    /**
     * A well-formed token; the tests make bad ones by editing this text.
     */
    private val token =
        """{"protocolVersion":"ECv2","signature":"sig","intermediateSigningKey":{"signedKey":"key","signatures":["s"]},"signedMessage":"msg"}"""

    private fun payWith(tokenJson: String, config: PaymentSdkConfigurationDetails = config()) =
        start { host, callback -> PaymentSdkActivity.startGooglePayPayment(host, config, tokenJson, callback) }

    @Test
    fun wellFormedTokenIsApproved() {
        payWith(token)
        waitForOutcome()
        // Approved references start with TST, and the amount and currency come from config().
        assertTrue(finished!!.transactionReference!!.startsWith("TST"))
        assertEquals("200.0", finished!!.cartAmount)
        assertEquals("USD", finished!!.cartCurrency)
    }

    @Test
    fun paymentAtTheThresholdOpensTheChallenge() {
        // 500 equals the threshold and still opens the challenge, so the threshold is inclusive.
        payWith(token, config().apply { amount = 500.0 })
        waitFor { sdk.supportFragmentManager.fragments.any { it is D3sFragment } }
    }

    @Test
    fun refusedTokenGivesTheGenericError() {
        // Removing "s" leaves the signatures list empty. The refusal ends with code -1 and the
        // generic message.
        payWith(token.replace("\"s\"", ""))
        waitForOutcome()
        assertEquals(-1, error!!.code)
        assertEquals(sdk.getString(R.string.payment_sdk_error_generic), error!!.msg)
    }

    @Test
    fun emptyTokenCancelsWithAToast() {
        // An empty token cancels at once, with no request to wait for, and shows the generic
        // toast.
        payWith("")
        assertTrue(cancelled)
        assertEquals(sdk.getString(R.string.payment_sdk_error_generic), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recreatedScreenDoesNotPayAgain() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"tran_ref":"T2","status":"A"}""").setHeadersDelay(300, TimeUnit.MILLISECONDS))
            payWith(token, config().apply { paymentApiBaseUrl = server.url("/").toString() })
            // After recreation only one request reaches the server, and its T2 result still
            // reaches the callback.
            sdk = controller.recreate().get()
            waitForOutcome()
            assertEquals("T2", finished!!.transactionReference)
            assertEquals(1, server.requestCount)
        }
    }

    @Test
    fun viewModelBranches() {
        // Three replies are served in order: a redirect, an empty body, then a 500. Each
        // doTransaction call takes the next one.
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"redirect_url":"https://3ds/page","tran_ref":"T1","status":"P"}"""))
            server.enqueue(MockResponse().setBody(""))
            server.enqueue(MockResponse().setResponseCode(500))
            // Set directly because no activity sets the base URL here.
            PaymentSdkGlobals.baseUrl = server.url("/").toString()
            val viewModel = GooglePayViewModel(GooglePayRepository(), config())
            // The redirect_url reply fills the redirect data with T1.
            viewModel.doTransaction(token)
            waitFor { viewModel.getRedirectLiveData().value != null }
            assertEquals("T1", viewModel.getRedirectLiveData().value!!.tranRef)
            // The empty body ends up in the transaction data with respCode 200.
            viewModel.doTransaction(token)
            waitFor { viewModel.getTransactionLiveData().value != null }
            assertEquals("200", viewModel.getTransactionLiveData().value!!.respCode)
            // The 500 sets errorEvent to true.
            viewModel.doTransaction(token)
            waitFor { viewModel.errorEvent.value == true }
        }
    }
}
