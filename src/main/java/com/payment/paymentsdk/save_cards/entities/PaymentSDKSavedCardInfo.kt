/*
 * A saved card's masked number and type, parcelled as two strings in declaration order.
 */
package com.payment.paymentsdk.save_cards.entities

import android.os.Parcel
import android.os.Parcelable

data class PaymentSDKSavedCardInfo(
    val maskedCard: String,
    val cardType: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(maskedCard)
        dest.writeString(cardType)
    }

    companion object CREATOR : Parcelable.Creator<PaymentSDKSavedCardInfo> {
        override fun createFromParcel(parcel: Parcel): PaymentSDKSavedCardInfo {
            // The non-null assertions hold because writeToParcel writes both values from non-null
            // properties; a parcel in any other layout would throw here.
            return PaymentSDKSavedCardInfo(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PaymentSDKSavedCardInfo?> {
            return arrayOfNulls(size)
        }
    }
}
