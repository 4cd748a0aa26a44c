/*
 * Exposes a read-write flag, which PaymentSdkActivity implements as a plain stored property.
 */
package com.payment.paymentsdk

interface PaymentSdkCallbacks {
    var paymentInProgress: Boolean
}
