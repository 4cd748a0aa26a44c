/*
 * Decides whether billing or shipping details are absent and, if they are not, which field first
 * breaks its rule. The failure is reported as an InvalidAddressState tagged billing or shipping.
 */
package com.payment.paymentsdk.sharedclasses.validator

import android.util.Patterns
import com.payment.paymentsdk.helper.utilities.TextUtils
import com.payment.paymentsdk.integrationmodels.PaymentSdkBillingDetails
import com.payment.paymentsdk.sharedclasses.sealed.ValidationState

/** Checks billing or shipping details; the first failing field decides the state. */
class AddressDetailsValidator(
    private val details: PaymentSdkBillingDetails?,
    private val isShipping: Boolean
) {
    /**
     * Null details, or all eight fields null or blank, count as empty; one filled field is enough
     * to make the details non-empty.
     */
    fun isEmpty(): Boolean = details == null || with(details) {
        listOf(name, email, phone, addressLine, city, state, zip, countryCode).all { it.isNullOrBlank() }
    }

    /** Required details are never treated as empty, so they are always checked. */
    fun isEmpty(isRequired: Boolean): Boolean = !isRequired && isEmpty()

    /**
     * Checks run in this order and stop at the first failure, and state and zip are never checked.
     * Null details fail at name. A phone must be 6 to 20 digits or spaces after an optional plus,
     * so "+971500000000" passes.
     */
    fun validate(): ValidationState {
        val field = when {
            details?.name.isNullOrBlank() -> "name"
            !Patterns.EMAIL_ADDRESS.matcher(details?.email.orEmpty()).matches() -> "email"
            !Regex("^\\+?[0-9 ]{6,20}$").matches(details?.phone.orEmpty()) -> "phone"
            details?.addressLine.isNullOrBlank() -> "addressLine"
            details?.city.isNullOrBlank() -> "city"
            !TextUtils.isValidCountryCode(details?.countryCode) -> "countryCode"
            else -> return ValidationState.ValidState
        }
        return ValidationState.InvalidAddressState(isShipping, field)
    }
}
