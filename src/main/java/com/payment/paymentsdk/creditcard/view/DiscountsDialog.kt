/*
 * Shows a list of discount titles with an OK button. The titles travel in the fragment arguments,
 * so the dialog can rebuild them when it is recreated.
 */
package com.payment.paymentsdk.creditcard.view

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.payment.paymentsdk.R

/** Lists the titles of the available card discounts. */
class DiscountsDialog : DialogFragment() {

    companion object {
        fun newInstance(titles: List<String>) = DiscountsDialog().apply {
            arguments = bundleOf("titles" to ArrayList(titles))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no titles argument the list is empty and only the title and OK button show.
        val titles = requireArguments().getStringArrayList("titles").orEmpty()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.payment_sdk_discounts_title)
            .setItems(titles.toTypedArray(), null)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
