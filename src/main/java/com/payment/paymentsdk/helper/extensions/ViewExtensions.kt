/*
 * Shorthand view helpers for typed lookup, showing or hiding, and click handling.
 */
package com.payment.paymentsdk.helper.extensions

import android.view.View
import android.widget.ProgressBar

fun <T : View> View.findView(id: Int): T = findViewById(id)

fun View.findChildView(id: Int): View? = findViewById(id)

fun View.visible(show: Boolean) {
    // Hidden views use GONE, so they also give up their layout space.
    visibility = if (show) View.VISIBLE else View.GONE
}

fun View.gone() = visible(false)

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

/**
 * Because it takes a Boolean, this helper does not clash with View.setVisibility(Int).
 */
fun ProgressBar.setVisibility(show: Boolean) = visible(show)
