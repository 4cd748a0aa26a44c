package com.payment.paymentsdk.sharedclasses.model.request

/** The device and app a request comes from; numbers are sent as strings. */
data class PtDeviceInfo(
    val cartId: String?,
    val packageName: String?,
    val platform: String?,
    val manufacturer: String?,
    val model: String?,
    val cdvVersion: String?,
    val osVersion: String?,
    val osRelease: String?,
    val appVersion: String?,
    val sdkVersion: String?,
    val timestamp: String?,
    val screenWidth: String?,
    val screenHeight: String?,
    val language: String?,
    val systemLanguage: String?,
    val networkStatus: String?,
    val pluginVersion: String?,
    val pluginName: String?
)
