/*
 * Defines a closed set of currencies as a sealed class of singleton objects. Each object passes
 * its ISO 4217 code to the constructor and returns the same text from toString, so getCode() and
 * string interpolation give identical results. A when over Currency can be exhaustive without an
 * else branch.
 */
package com.payment.paymentsdk.helper.utilities

sealed class Currency(private val code: String) {
    fun getCode(): String {
        return code
    }

    data object Sar : Currency("SAR") {
        override fun toString(): String = "SAR"
    }

    data object Egp : Currency("EGP") {
        override fun toString(): String = "EGP"
    }
    data object Aed : Currency("AED") {
        override fun toString(): String = "AED"
    }
    data object Gbp : Currency("GBP") {
        override fun toString(): String = "GBP"
    }
    data object Eur : Currency("EUR") {
        override fun toString(): String = "EUR"
    }
    data object Usd : Currency("USD") {
        override fun toString(): String = "USD"
    }
    data object Iqd : Currency("IQD") {
        override fun toString(): String = "IQD"
    }
    data object Jod : Currency("JOD") {
        override fun toString(): String = "JOD"
    }
    data object Omr : Currency("OMR") {
        override fun toString(): String = "OMR"
    }


}
