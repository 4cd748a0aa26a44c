/*
 * Timer hooks with no arguments or results; what the countdown does is up to the implementing
 * activity.
 */
package com.payment.paymentsdk

/** A host activity that times the payment screen implements this; the card screen starts and stops it. */
interface CountdownCallback {
    fun startCountdownTimer()
    fun cancelCountdownTimer()
}
