/*
 * Checks the card form's field rules and the prefix-based card discounts through the SDK screen.
 * Each typeCard call rewrites all the fields, so each case changes one value from the valid
 * defaults.
 */
package com.payment.paymentsdk.creditcard

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.payment.paymentsdk.PaymentSdkHarness
import com.payment.paymentsdk.R
import com.payment.paymentsdk.creditcard.view.cardform.view.CardForm
import com.payment.paymentsdk.integrationmodels.PaymentSdkCardDiscount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardRulesTest : PaymentSdkHarness() {

    private fun form() = view<CardForm>(R.id.card_form)

    private fun error(id: Int) = view<EditText>(id).error

    @Test
    fun cardFormValidation() {
        startCard()
        typeCard()
        assertTrue(form().isValid())
        // The expiry text 1230 splits into month 12 and the four-digit year 2030.
        assertEquals("12", form().expirationMonth)
        assertEquals("2030", form().expirationYear)

        // 0120 has already passed and 1330 has a month of 13, so both are rejected.
        typeCard(expiry = "0120")
        assertFalse(form().isValid())
        assertNotNull(error(R.id.cardExpirationLayout))
        typeCard(expiry = "1330")
        assertFalse(form().isValid())

        typeCard(cvv = "12")
        assertFalse(form().isValid())
        assertNotNull(error(R.id.bt_card_form_cvv))
        // This 15-digit number starting 37 fails with a three-digit CVV and passes with four,
        // which also clears the CVV error.
        typeCard(number = "378282246310005", cvv = "123")
        assertFalse(form().isValid())
        typeCard(number = "378282246310005", cvv = "1234")
        assertTrue(form().isValid())
        assertNull(error(R.id.bt_card_form_cvv))

        typeCard()
        // A holder name of one space counts as blank.
        type(R.id.cardHolderLayout, " ")
        assertFalse(form().isValid())
        assertNotNull(error(R.id.cardHolderLayout))
    }

    @Test
    fun discountRules() {
        startCard(config().apply {
            cardDiscount = listOf(
                PaymentSdkCardDiscount(listOf("4"), 10.0, "Ten", true),
                PaymentSdkCardDiscount(listOf("41112"), 15.0, "Fifteen off", false),
                PaymentSdkCardDiscount(listOf("41112"), 50.0, "Ignored duplicate", false)
            )
        })
        val amount = view<TextView>(R.id.pt_tv_amount)
        val original = view<TextView>(R.id.pt_tv_original_amount)
        // Three digits get no discount even though they start with 4, and the struck-through
        // original amount stays hidden.
        type(R.id.bt_card_form_card_number, "411")
        assertEquals("200.0 USD", amount.text.toString())
        assertEquals(View.GONE, original.visibility)
        // Both 4 and 41112 match. 185 = 200 - 15 shows that the longer prefix wins with its fixed
        // amount and that the later duplicate 41112 at 50 is not used.
        type(R.id.bt_card_form_card_number, "4111222233334444")
        assertEquals("185.0 USD", amount.text.toString())
        // Only 4 matches: 10 percent of 200 gives 180, so true marks a percentage discount.
        type(R.id.bt_card_form_card_number, "4000000000000002")
        assertEquals("180.0 USD", amount.text.toString())
        // No prefix matches, so the full 200 comes back and the original amount is hidden again.
        type(R.id.bt_card_form_card_number, "5555555555554444")
        assertEquals("200.0 USD", amount.text.toString())
        assertEquals(View.GONE, original.visibility)
    }
}
