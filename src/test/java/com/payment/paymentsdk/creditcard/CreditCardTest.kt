/*
 * Drives the card payment screen end to end: the screen set up from the config and the app
 * meta-data, config checks that fail before any request, approval, a decline above the credit
 * limit, billing edits and checks, saved-card tokens, discounts, back handling and card scanning.
 * Each test starts through startCard, fills the form, pays and reads the recorded callback.
 * gateway.requests shows whether anything reached GatewayStub.
 */
package com.payment.paymentsdk.creditcard

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.getbouncer.cardscan.ui.f
import com.getbouncer.cardscan.ui.h
import com.payment.paymentsdk.PaymentSdkHarness
import com.payment.paymentsdk.R
import com.payment.paymentsdk.creditcard.view.DiscountsDialog
import com.payment.paymentsdk.creditcard.view.cardform.view.CardEditText
import com.payment.paymentsdk.d3s.view.D3sFragment
import com.payment.paymentsdk.helper.SdkSettings
import com.payment.paymentsdk.integrationmodels.PaymentSdkCardDiscount
import com.payment.paymentsdk.integrationmodels.PaymentSdkTokenise
import com.payment.paymentsdk.save_cards.entities.PaymentSDKSavedCardInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreditCardTest : PaymentSdkHarness() {

    /**
     * Looks fields up only inside the expandable billing section.
     */
    private fun billingView(id: Int): TextView = view<View>(R.id.payment_sdk_expandable_billing_info).findViewById(id)

    @Test
    fun screenFollowsTheConfigurationAndTheAppMetaData() {
        val app = RuntimeEnvironment.getApplication()
        // Set before startCard so the screen sees it. HidePTPoweredByLabel true hides the text
        // label while the powered-by icon stays visible.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putBoolean("HidePTPoweredByLabel", true) }
        startCard(config().apply { screenTitle = "Shoe shop"; logoBitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888) })
        assertEquals("Shoe shop", view<TextView>(R.id.payment_sdk_tv_title).text.toString())
        assertNotNull(view<ImageView>(R.id.pt_iv_logo).drawable)
        assertEquals("200.0 USD", view<TextView>(R.id.pt_tv_amount).text.toString())
        assertEquals(View.GONE, view<View>(R.id.pt_tv_powered_by).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.iv_powered_by).visibility)
    }

    @Test
    fun rejectedConfigurationEndsWithItsMessageBeforeAnyRequest() {
        // A null profile id ends at once with code -1 and the MissingProfileIdState text.
        startCard(config().apply { profileId = null })
        assertEquals(-1, error!!.code)
        assertEquals("Profile id is missing", error!!.msg)
        // Cleared so the next assertions read the second start's error, not the first.
        forgetOutcome()
        // Two letters counts as present but malformed, so the three-letter wording shows; neither
        // start sent a request.
        startCard(config().apply { currencyCode = "US" })
        assertEquals("Currency code must be three letters", error!!.msg)
        assertEquals(0, gateway.requests)
    }

    @Test
    fun validCardIsApproved() {
        startCard()
        typeCard()
        pay()
        waitForOutcome()
        assertEquals("A", finished!!.paymentResult!!.status)
        // The masked card keeps the first six and last four digits and hides the rest.
        assertEquals("4111 11## #### 1111", finished!!.maskedCard)
    }

    @Test
    fun luhnInvalidNumberShowsTheFormErrorAndSendsNothing() {
        startCard()
        // Changing the last digit breaks the check digit. Pay is stopped on the form, so there is
        // nothing to wait for and no callback comes.
        typeCard(number = "4111111111111112")
        pay()
        assertNotNull(view<EditText>(R.id.bt_card_form_card_number).error)
        assertEquals(0, gateway.requests)
        assertEquals(0, outcomes)
    }

    @Test
    fun amountAboveTheCreditLimitIsDeclined() {
        // 1200 is above the harness credit limit of 1000, so the gateway declines it.
        startCard(config().apply { amount = 1200.0 })
        typeCard()
        pay()
        waitForOutcome()
        assertEquals("D", finished!!.paymentResult!!.status)
    }

    @Test
    fun billingIsPrefilledEditedCheckedAndItsCountryPicked() {
        startCard(config().apply { showBillingInfo = true })
        // Prefilled from billing().
        assertEquals("Jane Doe", billingView(R.id.payment_sdk_et_address_name).text.toString())
        billingView(R.id.payment_sdk_tv_address_country).performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val list = picker.listView
        // Finds Egypt by its shown text rather than by a fixed position in the list.
        val egypt = (0 until list.count).first { list.getItemAtPosition(it) == "Egypt" }
        shadowOf(list).performItemClick(egypt)
        idle()
        assertEquals("Egypt", billingView(R.id.payment_sdk_tv_address_country).text.toString())
        (billingView(R.id.payment_sdk_et_address_email) as EditText).setText("")
        // With the email cleared, paying is stopped by the billing check before any request is
        // sent.
        typeCard()
        pay()
        assertNotNull(billingView(R.id.payment_sdk_et_address_email).error)
        assertEquals(0, gateway.requests)
        (billingView(R.id.payment_sdk_et_address_email) as EditText).setText("jane@example.org")
        // With a valid email the same screen now pays. The result carries the picked country as
        // code EG and the edited email.
        pay()
        waitForOutcome()
        assertEquals("EG", finished!!.customerDetails!!.country)
        assertEquals("jane@example.org", finished!!.customerDetails!!.email)
    }

    @Test
    fun debugModeSkipsTheBillingCheck() {
        // This setting is global, so it is reset in finally for later tests. While it is on, an
        // empty billing email still pays.
        SdkSettings.setDebugMode(true)
        try {
            startCard(config().apply { showBillingInfo = true; billingDetails = billing().apply { email = "" } })
            typeCard()
            pay()
            waitForOutcome()
            assertEquals("A", finished!!.paymentResult!!.status)
        } finally {
            SdkSettings.setDebugMode(false)
        }
    }

    @Test
    fun userMandatorySaveCardGetsATokenThatPaysWithTheCvvAlone() {
        startCard(config().apply { tokeniseType = PaymentSdkTokenise.USER_MANDATORY })
        val payButton = view<Button>(R.id.pt2_pay_button_id)
        // USER_MANDATORY keeps pay disabled until the save-card box is ticked.
        assertFalse(payButton.isEnabled)
        view<CheckBox>(R.id.cb_save_card).performClick()
        assertTrue(payButton.isEnabled)
        typeCard()
        pay()
        waitForOutcome()
        // The first payment returns a token and a masked card, which the second start reuses.
        val token = finished!!.token!!
        val masked = finished!!.maskedCard!!
        forgetOutcome()
        startCard(config().apply {
            this.token = token
            request3DS = true
            savedCardInfo = PaymentSDKSavedCardInfo(masked, "Visa")
        })
        // With the token and saved card info, the number field shows the masked card and the
        // expiry is hidden, so only the CVV is typed. request3DS then leads to the challenge
        // fragment.
        assertEquals("4111 11## #### 1111", view<EditText>(R.id.bt_card_form_card_number).text.toString())
        assertEquals(View.GONE, view<View>(R.id.cardExpirationLayout).visibility)
        type(R.id.bt_card_form_cvv, "123")
        pay()
        waitFor { sdk.supportFragmentManager.fragments.any { it is D3sFragment } }
    }

    @Test
    fun discountShowsTheReducedTotalAndTheStruckThroughAmount() {
        // Prefix 4111 at 10 percent turns 200 into 180, with 200 struck through beside it.
        startCard(config().apply { cardDiscount = listOf(PaymentSdkCardDiscount(listOf("4111"), 10.0, "Ten off", true)) })
        assertEquals(View.VISIBLE, view<View>(R.id.payment_sdk_discount_view).visibility)
        type(R.id.bt_card_form_card_number, "4111111111111111")
        assertEquals("180.0 USD", view<TextView>(R.id.pt_tv_amount).text.toString())
        val original = view<TextView>(R.id.pt_tv_original_amount)
        assertEquals("200.0 USD", original.text.toString())
        assertTrue(original.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        // Tapping the discount view opens DiscountsDialog as a child of the one fragment on
        // screen.
        view<View>(R.id.payment_sdk_discount_view).performClick()
        idle()
        assertTrue(sdk.supportFragmentManager.fragments.single().childFragmentManager.fragments.any { it is DiscountsDialog })
    }

    @Test
    fun backThenYesCancels() {
        startCard()
        // Back asks for confirmation, and only the positive button cancels.
        sdk.onBackPressedDispatcher.onBackPressed()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(cancelled)
    }

    @Test
    fun formThatIsGoneNoLongerHandlesBack() {
        startCard()
        // Once the form fragment is removed, its back callback goes with it, so the dispatcher has
        // no enabled callback left.
        sdk.supportFragmentManager.run { beginTransaction().remove(fragments.single()).commitNow() }
        sdk.onBackPressedDispatcher.onBackPressed()
        assertFalse(sdk.onBackPressedDispatcher.hasEnabledCallbacks())
    }

    @Test
    fun scannedCardFillsTheFormAndAFailedScanSaysSo() {
        startCard()
        val cardField = view<CardEditText>(R.id.bt_card_form_card_number)
        // An up event at the field's right edge taps the icon at the end of the field.
        val tapOnIcon = { cardField.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cardField.right.toFloat(), 1f, 0)) }
        // With f.cardInFront set, a tap fills the number, the holder and the expiry; month 08 and
        // year 2031 show as 0831.
        f.cardInFront = h.Card("5555555555554444", "John Roe", "08", "2031")
        tapOnIcon()
        assertEquals("5555555555554444", cardField.text.toString())
        assertEquals("John Roe", view<EditText>(R.id.cardHolderLayout).text.toString())
        assertEquals("0831", view<EditText>(R.id.cardExpirationLayout).text.toString())
        // With it null, the tap shows the scanner-failed toast instead.
        f.cardInFront = null
        tapOnIcon()
        assertEquals(sdk.getString(R.string.payment_sdk_error_card_scanner_failed), ShadowToast.getTextOfLatestToast())
    }
}
