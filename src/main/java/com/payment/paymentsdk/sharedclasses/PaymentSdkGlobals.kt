/*
 * Holds the process-wide region and base URL. They default to GLOBAL and null until configuration
 * is applied.
 */
package com.payment.paymentsdk.sharedclasses

import com.payment.paymentsdk.integrationmodels.PaymentSdkRegion

internal object PaymentSdkGlobals {
    var region: PaymentSdkRegion = PaymentSdkRegion.GLOBAL
    var baseUrl: String? = null
}
