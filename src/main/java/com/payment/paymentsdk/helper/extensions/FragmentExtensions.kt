/*
 * Fragment helpers for dialogs, child fragment results and toasts. Each one needs the fragment
 * attached, because requireContext and childFragmentManager throw otherwise.
 */
package com.payment.paymentsdk.helper.extensions

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.payment.paymentsdk.R

/** Receives what a dialog shown in this fragment's child manager sets under key. */
fun Fragment.listenForResult(key: String, onResult: (Bundle) -> Unit) =
    childFragmentManager.setFragmentResultListener(key, this) { _, bundle -> onResult(bundle) }

/**
 * Yes calls onYes. No has no listener, so it only closes the dialog.
 */
fun Fragment.showConfirmationDialog(title: String, message: String, onYes: () -> Unit) {
    AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.payment_sdk_yes) { _, _ -> onYes() }
        .setNegativeButton(R.string.payment_sdk_no, null)
        .show()
}

fun Fragment.showMessage(message: String) =
    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
