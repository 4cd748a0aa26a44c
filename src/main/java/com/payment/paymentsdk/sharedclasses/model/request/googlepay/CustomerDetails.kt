/*
 * Holds the buyer's name, email, phone and country, nested inside GooglePayRequest.
 */
package com.payment.paymentsdk.sharedclasses.model.request.googlepay

data class CustomerDetails(
    val name: String,
    val email: String,
    val phone: String,
    val country: String
)
