package com.payment.paymentsdk.googlepay.viewmodel

/**
 * Carries the data needed to drive 3DS for a Google Pay transaction.
 */
data class GooglePay3dsData(
    val redirectUrl: String?,
    val tranRef: String?
)
