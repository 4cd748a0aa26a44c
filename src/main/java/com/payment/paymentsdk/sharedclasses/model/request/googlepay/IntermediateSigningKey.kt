/*
 * Holds the token's intermediate key and its list of signatures.
 */
package com.payment.paymentsdk.sharedclasses.model.request.googlepay

data class IntermediateSigningKey(
    val signedKey: String,
    val signatures: List<String>
)
