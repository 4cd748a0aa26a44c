/*
 * Describes a card discount (the cards it covers, its value, its title and whether the value is a
 * percentage) and moves it through an Android Parcel. Fields are written and read back in one
 * order: list, double, string, then the boolean as an Int.
 */
package com.payment.paymentsdk.integrationmodels

import android.os.Parcel
import android.os.Parcelable

data class PaymentSdkCardDiscount(
    val discountCards: List<String>,
    val discountValue: Double,
    val discountTitle: String,
    val isPercentage: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(discountCards)
        dest.writeDouble(discountValue)
        dest.writeString(discountTitle)
        dest.writeInt(if (isPercentage) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<PaymentSdkCardDiscount> {
        override fun createFromParcel(parcel: Parcel): PaymentSdkCardDiscount {
            // If the list slot holds null, createStringArrayList returns null and the !! throws
            // NullPointerException.
            return PaymentSdkCardDiscount(
                parcel.createStringArrayList()!!,
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PaymentSdkCardDiscount?> {
            return arrayOfNulls(size)
        }
    }
}
