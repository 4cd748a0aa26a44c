/*
 * Writes discount titles one per line into a child TextView and forwards taps on the whole view to
 * a single listener.
 */
package com.payment.paymentsdk.creditcard.view.customs

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.payment.paymentsdk.R
import com.payment.paymentsdk.helper.extensions.findView
import com.payment.paymentsdk.helper.extensions.onClick

/** Shows the available card discounts; its title TextView is declared inside it in the layout. */
class DiscountsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun setTitles(titles: List<String>) {
        // The TextView is looked up on each call, and an empty list leaves it blank.
        findView<TextView>(R.id.payment_sdk_discounts_container).text = titles.joinToString("\n")
    }

    fun setOnDiscountClickListener(listener: () -> Unit) = onClick(listener)
}
