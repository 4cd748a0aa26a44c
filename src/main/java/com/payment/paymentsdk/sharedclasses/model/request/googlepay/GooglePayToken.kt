/*
 * Mirrors the Google Pay payment token: signature, signed message and intermediate key.
 */
package com.payment.paymentsdk.sharedclasses.model.request.googlepay

data class GooglePayToken(
    val protocolVersion: String,
    val signature: String,
    val intermediateSigningKey: IntermediateSigningKey,
    val signedMessage: String
)
