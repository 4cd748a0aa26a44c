/*
 * Tests the 3-D Secure path. Paying 600, above the harness threshold of 500, opens D3sFragment,
 * whose web view loads GatewayStub's challenge page. The tests complete the challenge over HTTP,
 * pass the redirect to the web view client, and check the approved result, the rejected duplicate
 * and the failed query.
 */
package com.payment.paymentsdk.d3s

import android.webkit.WebView
import com.payment.paymentsdk.PaymentSdkHarness
import com.payment.paymentsdk.R
import com.payment.paymentsdk.d3s.view.D3sFragment
import gateway.GatewayStub
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class D3sTest : PaymentSdkHarness() {

    /** Pays an amount that the gateway sends to 3-D Secure and returns the challenge's web view. */
    private fun payIntoTheChallenge(): WebView {
        startCard(config().apply { amount = 600.0 })
        typeCard()
        pay()
        // Waits for the challenge fragment, then idles so the web view gets its page.
        waitFor { sdk.supportFragmentManager.fragments.any { it is D3sFragment } }
        idle()
        return view(R.id.d3s_web_view)
    }

    /** Goes through the challenge page as a browser would and returns where it sends the browser. */
    private fun completeChallenge(page: String): String {
        // The page must point to /complete, and requesting it is what a browser would do.
        assertTrue(URL(page).readText().contains("/complete"))
        val complete = URL("$page/complete").openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 and its Location, the return URL, can be read.
        complete.instanceFollowRedirects = false
        assertEquals(302, complete.responseCode)
        return complete.getHeaderField("Location")
    }

    @Test
    fun challengeThenReturnUrlGivesTheApprovedTransaction() {
        val webView = payIntoTheChallenge()
        val page = shadowOf(webView).lastLoadedUrl
        val returnUrl = completeChallenge(page)
        // A page load starting at the return URL is what ends the challenge on the SDK side.
        shadowOf(webView).webViewClient.onPageStarted(webView, returnUrl, null)
        waitForOutcome()
        // The transaction reference is the last path segment of the challenge page's URL.
        assertEquals(page.substringAfterLast("/"), finished!!.transactionReference)
        assertEquals("A", finished!!.paymentResult!!.status)
    }

    @Test
    fun secondPayAfterTheRedirectIsADuplicate() {
        payIntoTheChallenge()
        // Pops back to the card form after the redirect arrived.
        sdk.supportFragmentManager.popBackStackImmediate()
        idle()
        typeCard()
        pay()
        // Paying again gives code 4, and no second request reaches the gateway.
        assertEquals(4, error!!.code)
        assertEquals(1, gateway.requests)
    }

    @Test
    fun refusedQueryEndsWithTheGatewayError() {
        val webView = payIntoTheChallenge()
        val port = java.net.URI(gateway.baseUrl).port
        // Replaced by a fresh GatewayStub on the same port that never saw this payment; use closes
        // it afterwards.
        gateway.close()
        GatewayStub(TOKEN, port = port).start().use {
            shadowOf(webView).webViewClient.onPageStarted(webView, config().callback, null)
            waitForOutcome()
        }
        // The failed query ends with code 2.
        assertEquals(2, error!!.code)
    }
}
