/*
 * Turns request JSON into the encrypted text that the gateway endpoints take. The result can also
 * be wrapped as a plain-text OkHttp request body.
 */
package com.payment.paymentsdk.sharedclasses.utils

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Encrypts request bodies for the gateway: AES-GCM keyed by the SHA-256 of the token, the 12-byte
 * IV in front of the ciphertext, all Base64.
 */
class RequestUtils(private val token: String) {

    fun encrypt(json: String): String {
        // A fresh random IV on every call, so the same JSON encrypts differently each time.
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(token.toByteArray()), "AES")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // With a 128-bit tag, doFinal returns the JSON length plus 16 bytes, and the 12 IV bytes
        // are put in front before Base64.
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(json.toByteArray()))
    }

    /**
     * Encrypts first, so the body always carries ciphertext and never the plain JSON.
     */
    fun createRequestBody(json: String): RequestBody? =
        encrypt(json).toRequestBody("text/plain".toMediaType())
}
