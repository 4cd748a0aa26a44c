/*
 * Tokenisation choices. The configuration parcels them by name, so the names must stay stable.
 */
package com.payment.paymentsdk.integrationmodels

enum class PaymentSdkTokenise {
    NONE, MERCHANT_MANDATORY, USER_MANDATORY, USER_OPTIONAL_DEFAULT_ON
}
