/*
 * Collects device, app and environment facts from an Activity and the platform's Build and
 * Resources APIs, and packs them into one PtDeviceInfo for transaction requests. Each private
 * getter reads one fact. buildDeviceInfo calls them all on every invocation, so the timestamp,
 * network type and screen size reflect the moment of that call. The Activity must be usable,
 * because the package manager, display and network checks all go through it.
 */
package com.payment.paymentsdk.helper.utilities

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import com.payment.paymentsdk.sharedclasses.model.request.PtDeviceInfo
import java.util.Date
import java.util.Locale

/**
 * Collects device information for transaction requests.
 *
 * Usage:
 * ```
 * val collector = DeviceInfoCollector(activity)
 * val deviceInfo = collector.buildDeviceInfo(
 *     pluginName = "YourPlugin",
 *     pluginVersion = "1.0.0"
 * )
 * ```
 */
internal class DeviceInfoCollector(private val activity: Activity) {

    private fun getAppVersion(): String? = getPackageInfo()?.versionName

    private fun getPackageName(): String = activity.packageName

    private fun getManufacturer(): String = Build.MANUFACTURER


    private fun getModel(): String = Build.MODEL

    /**
     * From API 30 the real metrics of activity.display are read. If display is null, metrics keeps
     * its defaults and both width and height come out as 0.
     */
    private fun getDisplayMetrics(): DisplayMetrics {
        val metrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display?.getRealMetrics(metrics)
        } else {
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(metrics)
        }
        return metrics

    }

    private fun getPackageInfo(): PackageInfo? {
        // Flags 0 request only the basic package record. versionName in that record may be null,
        // which getAppVersion passes on.
        return activity.packageManager?.getPackageInfo(activity.packageName, 0)
    }

    private fun getPlatform(): String = "Android"

    /**
     * Each size getter builds fresh metrics, so one buildDeviceInfo call queries the display
     * twice.
     */
    private fun getScreenHeight(): Int = getDisplayMetrics().heightPixels

    private fun getScreenWidth(): Int = getDisplayMetrics().widthPixels

    private fun getSdkVersion(): String = "6.8.15"

    /**
     * This reads the device-wide system configuration. getLanguage uses the process default
     * Locale, which the app can change, so the two values can differ.
     */
    private fun getSystemLanguage(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Resources.getSystem().configuration.locales[0].language
        } else {
            @Suppress("DEPRECATION")
            Resources.getSystem().configuration.locale.language
        }
    }

    private fun getTimestamp(): Long = Date().time

    fun getLanguage(): String {
        return Locale.getDefault().language
    }

    /**
     * Every state other than Wi-Fi, including having no connection at all, is reported as "lte".
     */
    fun getNetworkType(): String {
        return when {
            NetworkUtils.isWifi(activity) -> "wifi"
            else -> "lte"
        }
    }

    fun getOsVersion(): String = Build.VERSION.RELEASE

    /**
     * Build a complete PtDeviceInfo object for transaction requests.
     *
     * @param pluginName Name of your plugin/app
     * @param pluginVersion Version of your plugin/app
     * @return PtDeviceInfo object ready to include in transaction request
     */
    fun buildDeviceInfo(
        pluginName: String,
        pluginVersion: String
    ): PtDeviceInfo {
        // osVersion and osRelease both carry Build.VERSION.RELEASE. Numeric values become strings,
        // for example the timestamp as epoch milliseconds and the screen width as a pixel count
        // such as "1080".
        return PtDeviceInfo(
            cartId = "",
            packageName = getPackageName(),
            platform = getPlatform(),
            manufacturer = getManufacturer(),
            model = getModel(),
            cdvVersion = "",
            osVersion = getOsVersion(),
            osRelease = getOsVersion(),
            appVersion = getAppVersion(),
            sdkVersion = getSdkVersion(),
            timestamp = getTimestamp().toString(),
            screenWidth = getScreenWidth().toString(),
            screenHeight = getScreenHeight().toString(),
            language = getLanguage(),
            systemLanguage = getSystemLanguage(),
            networkStatus = getNetworkType(),
            pluginVersion = pluginVersion,
            pluginName = pluginName

        )
    }
}
