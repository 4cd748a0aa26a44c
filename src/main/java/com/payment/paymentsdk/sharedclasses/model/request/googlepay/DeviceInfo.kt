/*
 * Describes the calling device and SDK version, nested inside GooglePayRequest.
 */
package com.payment.paymentsdk.sharedclasses.model.request.googlepay

data class DeviceInfo(
    val platform: String,
    val model: String,
    val version: String,
    val sdk_version: String
)
