/*
 * Wraps one fixed Fragment as a no-argument function that returns the same instance on every call.
 */
package com.payment.paymentsdk.samsungpay.view

import androidx.fragment.app.Fragment

internal class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
