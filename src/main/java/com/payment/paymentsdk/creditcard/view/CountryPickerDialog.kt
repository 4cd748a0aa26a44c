/*
 * Lists every ISO country and reports the tapped one through the fragment result API of the parent
 * fragment manager. The caller picks the request key in newInstance and must listen for that same
 * key on the parent fragment manager.
 */
package com.payment.paymentsdk.creditcard.view

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.payment.paymentsdk.R
import java.text.Collator
import java.util.Locale

/** Lets the user pick a country; the choice is sent as "iso,name" under the given result key. */
class CountryPickerDialog : DialogFragment() {

    companion object {
        fun newInstance(key: String) = CountryPickerDialog().apply {
            arguments = bundleOf("key" to key)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val key = requireArguments().getString("key").orEmpty()
        // Names come from the default locale and are sorted with a Collator, so accented names
        // sort by language rules rather than by char code.
        val countries = Locale.getISOCountries()
            .map { it to Locale("", it).displayCountry }
            .sortedWith(compareBy(Collator.getInstance()) { it.second })
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.payment_sdk_select_country)
            .setItems(countries.map { it.second }.toTypedArray()) { _, which ->
                val (iso, name) = countries[which]
                // The two-letter code comes before the first comma, for example "FR,France" in an
                // English locale.
                parentFragmentManager.setFragmentResult(key, bundleOf("countryIso" to "$iso,$name"))
                dismiss()
            }
            .create()
    }
}
