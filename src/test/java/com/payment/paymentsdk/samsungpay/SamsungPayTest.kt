/*
 * Tests the Samsung Pay start: the credential JSON goes with config() through
 * PaymentSdkActivity.startSamsungPayPayment to GatewayStub.
 */
package com.payment.paymentsdk.samsungpay

import com.payment.paymentsdk.PaymentSdkActivity
import com.payment.paymentsdk.PaymentSdkHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SamsungPayTest : PaymentSdkHarness() {

    private val token =
        """{"method":"3DS","recurring_payment":false,"card_brand":"VI","card_last4digits":"1234","3DS":{"type":"S","version":"100","data":"abc"}}"""

    private fun payWith(tokenJson: String) =
        start { host, callback -> PaymentSdkActivity.startSamsungPayPayment(host, config(), tokenJson, callback) }

    @Test
    fun credentialWithItsFieldsIsApproved() {
        payWith(token)
        waitForOutcome()
        assertEquals("A", finished!!.paymentResult!!.status)
        assertEquals("200.0", finished!!.cartAmount)
    }

    @Test
    fun refusedCredentialGivesAnError() {
        // Emptying the 3DS data gets the credential refused, with code 3 and no finish callback.
        payWith(token.replace("\"abc\"", "\"\""))
        waitForOutcome()
        assertEquals(3, error!!.code)
        assertNull(finished)
    }
}
