/*
 * Stand-in for the card-scanner camera library that the card screen calls (a device camera cannot
 * be had here). It "scans" the card that its caller held up to it beforehand through
 * f.cardInFront, and reports a failed scan when there is none. Only the members the SDK calls.
 */
package com.getbouncer.cardscan.ui

import android.app.Activity

/** The scanner: f.a(activity, callback) creates it, a(...) runs one scan and reports to the callback. */
class f private constructor(private val callback: (h?) -> Unit) {

    fun a(enableEnterManually: Boolean, enableExpiryExtraction: Boolean, enableNameExtraction: Boolean) {
        callback(cardInFront?.let { h.b(it) } ?: h.a)
    }

    companion object {
        /** The card in front of the camera; null when there is nothing to read. */
        var cardInFront: h.Card? = null

        fun a(activity: Activity, callback: (h?) -> Unit) = f(callback)
    }
}

/** A scan's result: a, nothing read; b, a card read. */
sealed class h {
    object a : h()

    class b(private val card: Card) : h() {
        fun a() = card
    }

    /** A read card: d() number, a() holder, b() expiry month, c() expiry year. */
    class Card(
        private val number: String,
        private val holder: String?,
        private val month: String?,
        private val year: String?
    ) {
        fun d() = number
        fun a() = holder
        fun b() = month
        fun c() = year
    }
}
