/*
 * Tests PaymentConfigValidator by starting from a configuration that passes, changing one or more
 * fields and checking the state or message it reports. When two fields are broken, the message
 * names the field checked first, so these cases fix the order of the checks. States are compared
 * with assertSame because they are single objects, while messages are compared as text.
 */
package com.payment.paymentsdk.sharedclasses

import com.payment.paymentsdk.integrationmodels.PaymentSdkBillingDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkCardDiscount
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.save_cards.entities.PaymentSDKSavedCardInfo
import com.payment.paymentsdk.sharedclasses.sealed.ValidationState
import com.payment.paymentsdk.sharedclasses.validator.PaymentConfigValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentConfigValidatorTest {

    private fun valid() = PaymentSdkConfigurationDetails(
        profileId = "42", serverKey = "s", clientKey = "c", cartId = "1", cartDescription = "d",
        currencyCode = "USD", amount = 100.0, merchantCountry = "AE"
    )

    /**
     * Each call builds a fresh valid() copy, so changes never leak between cases.
     * getValidationState is read without calling validate, so only the default checks apply; the
     * billing case below calls validate(isBillingRequired = true) first.
     */
    private fun state(change: PaymentSdkConfigurationDetails.() -> Unit) =
        PaymentConfigValidator(valid().apply(change)).getValidationState()!!

    private fun message(change: PaymentSdkConfigurationDetails.() -> Unit) = state(change).message

    private fun discount(cards: List<String> = listOf("4111"), value: Double = 10.0, title: String = "Ten", percentage: Boolean = true) =
        listOf(PaymentSdkCardDiscount(cards, value, title, percentage))

    @Test
    fun requiredFieldsFailInOrderWithTheirOwnMessage() {
        assertSame(ValidationState.ValidState, state {})
        assertSame(ValidationState.NullConfigState, PaymentConfigValidator(null).getValidationState())
        // An empty string counts as missing just like null, and the profile id is checked before
        // the server key.
        assertEquals("Profile id is missing", message { profileId = ""; serverKey = null })
        assertEquals("Server key is missing", message { serverKey = null; clientKey = null })
        assertEquals("Client key is missing", message { clientKey = "" })
        assertEquals("Cart id is missing", message { cartId = null })
        assertEquals("Cart description is missing", message { cartDescription = "" })
        assertEquals("Currency code is missing", message { currencyCode = null })
        assertEquals("Currency code must be three letters", message { currencyCode = "US" })
        assertEquals("Merchant country is missing", message { merchantCountry = null })
        assertEquals("Merchant country code is invalid", message { merchantCountry = "XX" })
    }

    @Test
    fun amountAndCustomerIp() {
        assertSame(ValidationState.InvalidAmountState, state { amount = 0.0 })
        // An amount of zero is rejected unless the transaction type is "REGISTER".
        assertSame(ValidationState.ValidState, state { amount = 0.0; transactionType = "REGISTER" })
        assertSame(ValidationState.InvalidCustomerIpState, state { customerIp = "10.0.0" })
        assertSame(ValidationState.ValidState, state { customerIp = "10.0.0.1" })
    }

    @Test
    fun savedCardNeedsItsInfoThenToken() {
        // With request3DS set, a token without savedCardInfo fails first, and savedCardInfo
        // without a token fails next; without request3DS a null token passes.
        assertSame(ValidationState.MissingSavedCardInfoState, state { request3DS = true; token = "t" })
        assertSame(ValidationState.MissingTokenState, state { request3DS = true; savedCardInfo = PaymentSDKSavedCardInfo("4111 ##", "Visa") })
        assertSame(ValidationState.ValidState, state { token = null })
    }

    @Test
    fun discountRules() {
        assertEquals("Discount cards must be 4 to 10 characters", message { cardDiscount = discount(cards = listOf("411")) })
        assertEquals("Discount cards must be 4 to 10 characters", message { cardDiscount = discount(cards = emptyList()) })
        assertEquals("Discount title is blank", message { cardDiscount = discount(title = " ") })
        // With a cart amount of 100, a discount value of 100 is rejected whether it is a
        // percentage or fixed, while a fixed 99.99 passes.
        assertSame(ValidationState.InvalidDiscountValueState, state { cardDiscount = discount(value = 100.0) })
        assertSame(ValidationState.InvalidDiscountValueState, state { cardDiscount = discount(value = 100.0, percentage = false) })
        assertSame(ValidationState.ValidState, state { cardDiscount = discount(value = 99.99, percentage = false) })
        // The lower-case "register" is still treated as a register transaction, and there the 500
        // percent discount is expected to pass with an amount of zero.
        assertSame(ValidationState.ValidState, state { amount = 0.0; transactionType = "register"; cardDiscount = discount(value = 500.0) })
    }

    @Test
    fun addressDetailsAreCheckedWhenRequiredAndNotShown() {
        val badEmail = PaymentSdkBillingDetails("Dubai", "AE", "jane@", "Jane", "+971500000000", null, "1 Main St", null)
        val billing = PaymentConfigValidator(valid().apply { billingDetails = badEmail; showBillingInfo = false })
        // Billing is hidden and required, so the incomplete email "jane@" is checked; with the
        // form shown and default validation, the same details pass.
        billing.validate(isBillingRequired = true)
        assertEquals("Billing email is invalid", billing.getValidationState()!!.message)
        assertSame(ValidationState.ValidState, state { billingDetails = badEmail; showBillingInfo = true })
        val shipping = badEmail.copy(email = "jane@example.com", countryCode = "ZZ")
        // The shipping country "ZZ" is rejected only when forceShippingInfoValidation is set.
        assertEquals("Shipping country code is invalid", message { shippingDetails = shipping; forceShippingInfoValidation = true })
        assertSame(ValidationState.ValidState, state { shippingDetails = shipping })
    }
}
