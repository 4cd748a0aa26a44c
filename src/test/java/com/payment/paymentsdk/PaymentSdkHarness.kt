/*
 * Base for Robolectric tests that start PaymentSdkActivity the way a host app would, against a
 * GatewayStub on a local port, and that record what the callback receives. A test builds a config,
 * calls start or startCard, and drives the form with type, typeCard and pay. It then waits with
 * waitFor or waitForOutcome, which keep idling the main looper so results posted from network
 * threads get delivered. Outcome fields keep their values until forgetOutcome, which tests call
 * between two starts.
 */
package com.payment.paymentsdk

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.payment.paymentsdk.helper.SdkSettings
import com.payment.paymentsdk.integrationmodels.PaymentSdkBillingDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionDetails
import gateway.GatewayStub
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A host app that starts the SDK through its public calls against the gateway stand-in, and records what its callback gets. */
abstract class PaymentSdkHarness : CallbackPaymentInterface {
    /**
     * JUnit builds one instance per test, so each test gets its own started gateway. Its limits
     * decide the outcome: 200 is approved, 600 goes to 3-D Secure and 1200 is declined.
     */
    val gateway: GatewayStub = GatewayStub(TOKEN, creditLimit = 1000.0, threeDsThreshold = 500.0).start()
    lateinit var sdk: PaymentSdkActivity
    lateinit var controller: ActivityController<PaymentSdkActivity>
    var finished: PaymentSdkTransactionDetails? = null
    var error: PaymentSdkError? = null
    var cancelled = false
    /**
     * Counts every callback, so a test can check that nothing was reported or wait for the first
     * report.
     */
    var outcomes = 0

    override fun onPaymentFinish(details: PaymentSdkTransactionDetails) { finished = details; outcomes++ }
    override fun onError(error: PaymentSdkError) { this.error = error; outcomes++ }
    override fun onPaymentCancel() { cancelled = true; outcomes++ }

    @After
    fun stopGateway() = gateway.close()

    /**
     * Clears all four outcome fields so the next start's result is not mixed with the previous
     * one.
     */
    fun forgetOutcome() { finished = null; error = null; cancelled = false; outcomes = 0 }

    fun billing() = PaymentSdkBillingDetails("Dubai", "AE", "jane@example.com", "Jane Doe", "+971500000000", "Dubai", "1 Main St", "00000")

    fun config() = PaymentSdkConfigurationDetails(
        profileId = "42", serverKey = "server-key", clientKey = "client-key", cartId = "cart-1",
        cartDescription = "Shoes", currencyCode = "USD", amount = 200.0, transactionType = "sale",
        transactionClass = "ecom", merchantCountry = "AE", paymentApiBaseUrl = gateway.baseUrl,
        callback = gateway.baseUrl + "3ds/return", billingDetails = billing()
    )

    /** Calls a public start of the SDK from a host activity and brings up the activity it starts. */
    fun start(call: (Activity, CallbackPaymentInterface) -> Unit): PaymentSdkActivity {
        // The same TOKEN the gateway is built with, so both ends share one key.
        SdkSettings.setToken(TOKEN)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        call(host, this)
        // Robolectric records started activities instead of launching them, so the SDK screen is
        // built from the recorded intent; that intent is null if the call started nothing.
        controller = Robolectric.buildActivity(PaymentSdkActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        sdk = controller.get()
        idle()
        return sdk
    }

    fun startCard(config: PaymentSdkConfigurationDetails = config()) =
        start { host, callback -> PaymentSdkActivity.startCardPayment(host, config, callback) }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : View> view(id: Int): T = sdk.findViewById(id)

    fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    /**
     * Rewrites all four fields on every call, so a test that changes one value gets the valid
     * defaults for the rest, the holder name included.
     */
    fun typeCard(number: String = "4111111111111111", expiry: String = "1230", cvv: String = "123") {
        type(R.id.bt_card_form_card_number, number)
        type(R.id.cardExpirationLayout, expiry)
        type(R.id.bt_card_form_cvv, cvv)
        type(R.id.cardHolderLayout, "Jane Doe")
    }

    fun pay() { view<Button>(R.id.pt2_pay_button_id).performClick(); idle() }

    /** Runs the main looper until cond holds; network answers arrive from OkHttp's threads. */
    fun waitFor(cond: () -> Boolean) {
        // Ten-second cap; the final assert fails with "timed out" if cond still does not hold.
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
        assertTrue("timed out", cond())
    }

    fun waitForOutcome() = waitFor { outcomes > 0 }

    companion object {
        const val TOKEN = "test-token"
    }
}
