/*
 * Sealed set of configuration-check outcomes, each fixing its message at construction; ValidState
 * carries an empty one. Most outcomes are singletons. The classes that take a flag choose between
 * a missing wording and a malformed wording. InvalidAddressState builds its text from the field
 * name: a space goes before each capital and the result is lowercased, so shipping with
 * addressLine reads "Shipping address line is invalid".
 */
package com.payment.paymentsdk.sharedclasses.sealed

/** The result of checking a configuration; each failing state carries the message the caller gets. */
sealed class ValidationState(val message: String) {
    object ValidState : ValidationState("")
    object NullConfigState : ValidationState("Configuration is missing")
    object MissingProfileIdState : ValidationState("Profile id is missing")
    object MissingServerKeyState : ValidationState("Server key is missing")
    object MissingClientKeyState : ValidationState("Client key is missing")
    object MissingCartIdState : ValidationState("Cart id is missing")
    object MissingCartDescriptionState : ValidationState("Cart description is missing")
    /**
     * true gives the missing wording; false means a code is present but is not three letters, as
     * with "US".
     */
    class MissingCurrencyCodeState(missing: Boolean) :
        ValidationState(if (missing) "Currency code is missing" else "Currency code must be three letters")
    /**
     * Only zero is named in the message; no other amount rule is spelled out here.
     */
    object InvalidAmountState : ValidationState("Amount must not be zero")
    object InvalidCustomerIpState : ValidationState("Customer IP is invalid")
    /**
     * false means a country is given but is rejected as a code.
     */
    class MissingMerchantCountryState(missing: Boolean) :
        ValidationState(if (missing) "Merchant country is missing" else "Merchant country code is invalid")
    object NoAlternativePaymentMethodsState : ValidationState("Alternative payment methods are missing")
    object MissingSavedCardInfoState : ValidationState("Saved card info is missing")
    object MissingTokenState : ValidationState("Token is missing")
    /**
     * The flag reads the other way from its neighbours: true is the 4-to-10 length rule and false
     * means no cards at all.
     */
    class InvalidDiscountCardsState(invalid: Boolean) :
        ValidationState(if (invalid) "Discount cards must be 4 to 10 characters" else "Discount cards are missing")
    /**
     * true means a title exists but is blank; false means there is no title.
     */
    class BlankDiscountTitleState(blank: Boolean) :
        ValidationState(if (blank) "Discount title is blank" else "Discount title is missing")
    object InvalidDiscountValueState : ValidationState("Discount value is out of range")
    object NoDiscountState : ValidationState("Discount is invalid")

    /** A billing or shipping field that AddressDetailsValidator rejects; field is the details' property name. */
    class InvalidAddressState(val isShipping: Boolean, val field: String) :
        ValidationState("${if (isShipping) "Shipping" else "Billing"} ${field.replace(Regex("([A-Z])"), " $1").lowercase()} is invalid")
}
