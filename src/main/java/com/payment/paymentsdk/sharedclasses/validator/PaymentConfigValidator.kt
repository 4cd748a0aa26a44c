/*
 * Checks a payment configuration against an ordered list of rules and stores the first failure, or
 * ValidState, as a ValidationState. getValidationState runs validate with default flags only while
 * no state is stored, so a caller that needs billing or alternative-method checks must call
 * validate with those flags first. Billing and shipping checks are handed to
 * AddressDetailsValidator instances built from the same config. Discount rules run last, and only
 * for non-register transactions: a yes/no scan comes first, then a second pass picks the specific
 * error state.
 */
package com.payment.paymentsdk.sharedclasses.validator

import com.payment.paymentsdk.helper.utilities.TextUtils
import com.payment.paymentsdk.integrationmodels.PaymentSdkCardDiscount
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.save_cards.entities.PaymentSDKSavedCardInfo
import com.payment.paymentsdk.sharedclasses.sealed.ValidationState

class PaymentConfigValidator(
    private val config: PaymentSdkConfigurationDetails?,
) {
    private val billingValidator = AddressDetailsValidator(config?.billingDetails, false)

    private val shippingValidator = AddressDetailsValidator(config?.shippingDetails, true)

    /**
     * Null means validate has not run yet, and getValidationState relies on that.
     */
    private var state: ValidationState? = null

    private fun isShippingRequired(): Boolean {
        // Unlike the billing check, isEmpty is called here without a required flag.
        return !shippingValidator.isEmpty() && isTokenAndRequest3dsValid()
    }

    // Address checks apply when no token is given or when 3DS is requested.
    private fun isTokenAndRequest3dsValid(): Boolean = config?.token.isNullOrEmpty() || config?.request3DS == true

    private fun isClientKeyMissing(clientKey: String?): Boolean = clientKey.isNullOrEmpty()

    private fun isInvalidCustomerIp(ip: String?): Boolean {
        if (ip == null) return false
        val ipAddressRegex = "^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$"
        return !Regex(ipAddressRegex).matches(ip)
    }

    private fun isBlankText(input: String): Boolean = input.isBlank()

    private fun isInvalidMerchantCountry(merchantCountry: String?): Boolean =
        !TextUtils.isValidCountryCode(merchantCountry)

    private fun isProfileIdMissing(profileId: String?): Boolean = profileId.isNullOrEmpty()

    private fun isServerKeyMissing(serverKey: String?): Boolean = serverKey.isNullOrEmpty()

    /**
     * Case-insensitive, so amount 0.0 with type "Register" counts as a register transaction.
     */
    private fun isRegisterTransaction(amount: Double?, transactionType: String?): Boolean =
        amount == 0.0 && transactionType?.lowercase() == "register"

    private fun isCartIdMissing(cartId: String?): Boolean = cartId.isNullOrEmpty()

    private fun isCartDescriptionMissing(description: String?): Boolean = description.isNullOrEmpty()

    /**
     * Zero is allowed only for register transactions: amount 0.0 with type "sale" is invalid. A
     * null amount is not flagged, because null == 0.0 is false.
     */
    private fun isZeroAmountForTransaction(amount: Double?, transactionType: String?): Boolean {
        return if (isRegisterTransaction(amount, transactionType)) false else amount == 0.0
    }

    /**
     * Only the length is checked: "US" fails and "USD" passes, and the characters themselves are
     * not inspected.
     */
    private fun isCurrencyCodeInvalid(currencyCode: String?): Boolean =
        currencyCode.isNullOrEmpty() || currencyCode?.length != 3

    /**
     * Only null fails, so an empty token string passes this check.
     */
    private fun isTokenMissing(token: String?, isTokenRequired: Boolean): Boolean {
        return isTokenRequired && token == null
    }

    /**
     * A null or empty list counts as valid. Any discount that breaks one rule makes the whole list
     * invalid.
     */
    private fun hasInvalidDiscount(discounts: List<PaymentSdkCardDiscount>?, amount: Double): Boolean {
        if (discounts.isNullOrEmpty()) return false

        for (discount in discounts) {
            if (hasInvalidDiscountCards(discount.discountCards) ||
                isBlankText(discount.discountTitle) ||
                isPercentageOutOfRange(discount.isPercentage, discount.discountValue) ||
                isDiscountOutOfRange(discount, amount)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * A fixed discount must lie strictly between 0 and the amount: with amount 100, a value of 100
     * fails and 99.99 passes. Percentage discounts are range-checked in isPercentageOutOfRange
     * instead.
     */
    private fun isDiscountOutOfRange(discount: PaymentSdkCardDiscount, amount: Double): Boolean {
        return if (discount.isPercentage) {
            false
        } else {
            discount.discountValue >= amount || discount.discountValue <= 0.0
        }
    }

    /**
     * An empty list fails, and each entry must be non-blank and 4 to 10 characters long: "4111"
     * passes, "411" fails.
     */
    private fun hasInvalidDiscountCards(discountCards: List<String>): Boolean {
        return discountCards.isEmpty() || discountCards.any {
            it.isBlank() || it.length < 4 || it.length > 10 }
    }

    /**
     * The bounds are exclusive, so 100.0 and 0.0 both fail.
     */
    private fun isPercentageOutOfRange(isPercentage: Boolean, value: Double): Boolean {
        if (!isPercentage) return false

        return value <= 0.0 || value >= 100.0
    }

    private fun isSavedCardMissing(
        savedCardInfo: PaymentSDKSavedCardInfo?,
        isTokenRequired: Boolean,
    ): Boolean {
        return isTokenRequired && savedCardInfo == null
    }

    private fun isBillingInfoRequired(isBillingRequired: Boolean): Boolean {
        return !billingValidator.isEmpty(isBillingRequired) && isTokenAndRequest3dsValid()
    }

    /**
     * If validate was already called with non-default flags, that stored result is returned
     * unchanged.
     */
    fun getValidationState(): ValidationState? {
        if (state == null) validate()
        return state
    }

    /**
     * Applies the same rules in the same order as hasInvalidDiscount and returns the state for the
     * first discount that fails. The else branch moves on to the next discount. Both the
     * percentage range and the fixed range map to InvalidDiscountValueState.
     */
    private fun findDiscountError(
        discounts: List<PaymentSdkCardDiscount>?,
        amount: Double?,
    ): ValidationState {
        if (discounts == null || amount == null) return ValidationState.NoDiscountState

        for (discount in discounts) {
            return when {
                hasInvalidDiscountCards(discount.discountCards) -> ValidationState.InvalidDiscountCardsState(true)
                isBlankText(discount.discountTitle) -> ValidationState.BlankDiscountTitleState(true)
                isPercentageOutOfRange(discount.isPercentage, discount.discountValue) -> ValidationState.InvalidDiscountValueState
                isDiscountOutOfRange(discount, amount) -> ValidationState.InvalidDiscountValueState
                else -> continue
            }
        }
        return ValidationState.NoDiscountState
    }

    /**
     * Each call overwrites the stored state. isBillingRequired is passed to the billing emptiness
     * check, and checkAlternativeMethod makes an empty or null list of alternative payment methods
     * an error.
     */
    fun validate(
        isBillingRequired: Boolean = false,
        checkAlternativeMethod: Boolean = false,
    ) {
        if (config == null) {
            state = ValidationState.NullConfigState
            return
        }

        // The first failing check decides the state.
        when {
            isProfileIdMissing(config.profileId) -> state =
                ValidationState.MissingProfileIdState

            isServerKeyMissing(config.serverKey) -> state =
                ValidationState.MissingServerKeyState

            isClientKeyMissing(config.clientKey) -> state =
                ValidationState.MissingClientKeyState

            isCartIdMissing(config.cartId) -> state =
                ValidationState.MissingCartIdState

            isCartDescriptionMissing(config.cartDescription) -> state =
                ValidationState.MissingCartDescriptionState

            isCurrencyCodeInvalid(config.currencyCode) -> {
                // The flag is true when the code is absent and false when it is present but not
                // three characters long.
                state = ValidationState.MissingCurrencyCodeState(config.currencyCode.isNullOrEmpty())
            }

            isZeroAmountForTransaction(config.amount, config.transactionType) -> state =
                ValidationState.InvalidAmountState

            isInvalidCustomerIp(config.customerIp) -> state = ValidationState.InvalidCustomerIpState

            isInvalidMerchantCountry(config.merchantCountry) -> {
                state = ValidationState.MissingMerchantCountryState(config.merchantCountry.isNullOrEmpty())
            }

            // A null showBillingInfo skips this branch, because only an explicit false matches.
            isBillingInfoRequired(isBillingRequired) &&
                    config.showBillingInfo == false -> state = billingValidator.validate()

            // Both flags must be explicitly false and true respectively; a null for either one
            // skips shipping validation.
            isShippingRequired() &&
                    config.showShippingInfo == false && 
                    config.forceShippingInfoValidation == true -> state = shippingValidator.validate()

            checkAlternativeMethod && config.alternativePaymentMethods.isNullOrEmpty() -> state =
                ValidationState.NoAlternativePaymentMethodsState

            // The saved card and the token are both required only when request3DS is true, and the
            // saved card is checked first.
            isSavedCardMissing(config.savedCardInfo, config.request3DS) -> state =
                ValidationState.MissingSavedCardInfoState

            isTokenMissing(config.token, config.request3DS) -> state =
                ValidationState.MissingTokenState

            // Register transactions fall through to else and skip the discount checks. A null
            // amount becomes 0.0 here, so any fixed discount then fails, since its value is at
            // least 0.
            !isRegisterTransaction(config.amount, config.transactionType) -> {
                if (hasInvalidDiscount(config.cardDiscount, config.amount ?: 0.0)) {
                    state = findDiscountError(config.cardDiscount, config.amount ?: 0.0)
                } else {
                    state = ValidationState.ValidState
                }
            }

            else -> {
                state = ValidationState.ValidState
            }
        }
    }
}
