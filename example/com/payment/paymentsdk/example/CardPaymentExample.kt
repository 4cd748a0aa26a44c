/*
 * Runs one card payment from start to finish inside Robolectric. A local GatewayStub's base URL
 * becomes the payment API URL, and a plain host activity calls startCardPayment. The recorded
 * launch intent then builds the SDK activity, whose form is filled by view id before Pay is
 * clicked. The main looper is pumped until one callback sets outcome or ten seconds pass, and use
 * closes the gateway even if a step throws.
 */
package com.payment.paymentsdk.example

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.payment.paymentsdk.CallbackPaymentInterface
import com.payment.paymentsdk.PaymentSdkActivity
import com.payment.paymentsdk.R
import com.payment.paymentsdk.helper.SdkSettings
import com.payment.paymentsdk.integrationmodels.PaymentSdkBillingDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionDetails
import gateway.GatewayStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The shortest host app: starts the gateway stand-in on a loopback port, starts a card payment
 * through the SDK's public call, types the card given in -Dcard="number,MMYY,cvv,holder" as a user
 * would, taps Pay and prints what its callback gets. Run: mvn -q test -Dtest=CardPaymentExample
 */
@RunWith(RobolectricTestRunner::class)
class CardPaymentExample {
    @Test
    fun run() {
        // With fewer than four comma-separated parts, the destructuring throws
        // IndexOutOfBoundsException. Parts past the fourth are dropped, so a holder name cannot
        // contain a comma.
        val (number, expiry, cvv, holder) = System.getProperty("card", "4111111111111111,1230,123,Jane Doe").split(",")
        GatewayStub("example-token").start().use { gateway ->
            SdkSettings.setToken("example-token")
            // Whichever callback method runs writes this, and the wait loop below polls it.
            var outcome: String? = null
            val callback = object : CallbackPaymentInterface {
                override fun onPaymentFinish(details: PaymentSdkTransactionDetails) { outcome = "finished: $details" }
                override fun onError(error: PaymentSdkError) { outcome = "error: $error" }
                override fun onPaymentCancel() { outcome = "cancelled" }
            }
            val config = PaymentSdkConfigurationDetails(
                profileId = "42", serverKey = "server-key", clientKey = "client-key", cartId = "cart-1",
                cartDescription = "Example order", currencyCode = "USD", amount = 120.0, transactionType = "sale",
                transactionClass = "ecom", merchantCountry = "AE", paymentApiBaseUrl = gateway.baseUrl,
                screenTitle = "Example shop",
                billingDetails = PaymentSdkBillingDetails("Dubai", "AE", "jane@example.com", holder, "+971500000000", "Dubai", "1 Main St", "00000")
            )
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            PaymentSdkActivity.startCardPayment(host, config, callback)
            // Robolectric records startActivity instead of launching, so this uses the recorded
            // intent, with its kind and config extras, to create the SDK activity.
            val sdk = Robolectric.buildActivity(PaymentSdkActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            // The fragment commit is asynchronous, and idling runs it so the card form views exist
            // before they are looked up.
            shadowOf(Looper.getMainLooper()).idle()
            sdk.findViewById<EditText>(R.id.bt_card_form_card_number).setText(number)
            // Expiry is typed as MMYY: for 1230 the form reads month 12 and year 2030.
            sdk.findViewById<EditText>(R.id.cardExpirationLayout).setText(expiry)
            sdk.findViewById<EditText>(R.id.bt_card_form_cvv).setText(cvv)
            sdk.findViewById<EditText>(R.id.cardHolderLayout).setText(holder)
            sdk.findViewById<Button>(R.id.pt2_pay_button_id).performClick()
            val end = System.currentTimeMillis() + 10_000
            // Each pass idles the main looper so work posted to it runs, then sleeps so background
            // network work can move on.
            while (outcome == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            println("CardPaymentExample: ${outcome ?: "no outcome (the form's errors kept the payment from being sent)"}")
        }
    }
}
