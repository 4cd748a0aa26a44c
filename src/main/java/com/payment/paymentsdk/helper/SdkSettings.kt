/*
 * Keeps process-wide SDK settings (token, enabled flag, base URL and debug mode) in
 * companion-object fields, which callers read and write through the class name without an
 * instance. Values last until they are overwritten. Before any setter runs, both flags read false
 * and both strings are empty.
 */
package com.payment.paymentsdk.helper

abstract class SdkSettings {
    companion object {
        fun getToken(): String {
            return token
        }

        fun setToken(token: String) {
            this.token = token
        }

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }
        fun setBaseUrl(baseURL: String) {
            this.baseUrl = baseURL
        }

        fun setDebugMode(enabled: Boolean) {
            this.debugMode = enabled
        }

        fun getEnabled(): Boolean {
            return this.enabled
        }

        fun getBaseUrl(): String {
            return this.baseUrl
        }
        fun getDebugMode(): Boolean {
            return this.debugMode
        }

        private var debugMode = false
        private var enabled : Boolean = false
        private var baseUrl = ""
        private var token : String = ""
    }
}
