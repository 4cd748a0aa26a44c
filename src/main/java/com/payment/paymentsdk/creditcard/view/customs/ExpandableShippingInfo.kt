/*
 * Shipping variant of the address section. setup records whether validation is forced before
 * binding, and isValid checks that flag before the base rules.
 */
package com.payment.paymentsdk.creditcard.view.customs

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import com.payment.paymentsdk.R
import com.payment.paymentsdk.integrationmodels.PaymentSdkShippingDetails

/** Shipping address section; empty details pass unless validation is forced. */
class ExpandableShippingInfo(context: Context, attrs: AttributeSet?) :
    ExpandableAddressInfo(context, attrs, true, R.string.payment_sdk_shipping_info) {

    private var forceValidation = false

    @Suppress("UNUSED_PARAMETER")
    fun setup(
        details: PaymentSdkShippingDetails?,
        lifecycleOwner: LifecycleOwner,
        forceValidation: Boolean?,
        onCountryClick: () -> Unit
    ) {
        // A null flag counts as false.
        this.forceValidation = forceValidation == true
        bind(details, onCountryClick)
    }

    /**
     * Unforced and empty details pass without the base rules. Otherwise the base check applies,
     * and it also passes when the section is hidden.
     */
    override fun isValid(): Boolean = (!forceValidation && validator.isEmpty()) || super.isValid()
}
