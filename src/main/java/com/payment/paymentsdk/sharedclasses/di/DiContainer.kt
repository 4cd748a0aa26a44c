/*
 * Each access to retrofit builds a new client, and googlePayApi builds its service from a fresh
 * one, so no client is kept between calls.
 */
package com.payment.paymentsdk.sharedclasses.di

import com.payment.paymentsdk.helper.SdkSettings
import com.payment.paymentsdk.sharedclasses.PaymentSdkGlobals
import com.payment.paymentsdk.sharedclasses.remote.GooglePayApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/** Builds the network clients against the base URL in force when they are asked for. */
object DiContainer {
    val instance get() = this

    /**
     * PaymentSdkGlobals.baseUrl is used when it is set, otherwise the SdkSettings one, and
     * Retrofit rejects a base URL without a trailing slash. Scalars is added first, so plain
     * string bodies go through it and the rest fall to Gson.
     */
    val retrofit: Retrofit
        get() = Retrofit.Builder()
            .baseUrl(PaymentSdkGlobals.baseUrl ?: SdkSettings.getBaseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    val googlePayApi: GooglePayApi get() = retrofit.create(GooglePayApi::class.java)
}
