package com.payment.paymentsdk.sharedclasses.model.request

/** A customer's or shipping address as the gateway takes and returns it. */
data class CustomerDetails(
    val name: String?,
    val email: String?,
    val phone: String?,
    val street1: String?,
    val city: String?,
    val state: String?,
    val country: String?,
    val zip: String?,
    val ip: String? = null
)
