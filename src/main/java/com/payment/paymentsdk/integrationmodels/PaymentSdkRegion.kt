/*
 * The regions a caller can name: GLOBAL and nine specific ones.
 */
package com.payment.paymentsdk.integrationmodels

enum class PaymentSdkRegion {
    GLOBAL, UAE, EGYPT, JORDAN, QATAR, KSA, KUWAIT, IRAQ, OMAN, MOROCCO
}
