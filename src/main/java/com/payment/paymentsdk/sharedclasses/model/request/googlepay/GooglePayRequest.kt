/*
 * Bundles cart, URLs, customer, device and token data into one request; `return` needs backticks
 * because it is a Kotlin keyword.
 */
package com.payment.paymentsdk.sharedclasses.model.request.googlepay

data class GooglePayRequest(
    val profile_id: Int,
    val tran_type: String,
    val cart_id: String,
    val cart_description: String,
    val cart_currency: String,
    val cart_amount: String,
    val `return`: String,
    val callback: String,
    val customer_details: CustomerDetails,
    val device_info: DeviceInfo,
    val google_pay_token: GooglePayToken
)
