/*
 * A discount sent under card_discounts: the cards it applies to, its value and title, and whether
 * the value is a percentage.
 */
package com.payment.paymentsdk.sharedclasses.model.request

import com.google.gson.annotations.SerializedName

data class CardDiscount(
    @SerializedName("discount_cards") val discountCards: List<String>,
    @SerializedName("discount_value") val discountValue: Double,
    @SerializedName("discount_title") val discountTitle: String,
    @SerializedName("is_percentage") val isPercentage: Boolean
)
