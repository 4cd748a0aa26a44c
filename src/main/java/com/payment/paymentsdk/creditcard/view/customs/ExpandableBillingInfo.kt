/*
 * Billing variant of the address section: validated with the non-shipping rules, titled as
 * billing, and bound through setup, which hands the details and country action to bind.
 */
package com.payment.paymentsdk.creditcard.view.customs

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import com.payment.paymentsdk.R
import com.payment.paymentsdk.integrationmodels.PaymentSdkBillingDetails

/** Billing address section of the card screen. */
class ExpandableBillingInfo(context: Context, attrs: AttributeSet?) :
    ExpandableAddressInfo(context, attrs, false, R.string.payment_sdk_billing_info) {

    @Suppress("UNUSED_PARAMETER")
    fun setup(details: PaymentSdkBillingDetails?, lifecycleOwner: LifecycleOwner, onCountryClick: () -> Unit) =
        bind(details, onCountryClick)

    /** A linked name follows the cardholder name and cannot be edited here. */
    fun setNameUnlinked(unlinked: Boolean) {
        // True enables the name field and false disables it. The change listener still copies any
        // text set on it into details.
        nameView.isEnabled = unlinked
    }
}
