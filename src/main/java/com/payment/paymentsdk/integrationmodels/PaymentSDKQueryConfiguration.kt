/*
 * Holds the keys, country code, profile ID and transaction reference for a query, and carries them
 * through an Android Parcel. writeToParcel and CREATOR.createFromParcel must keep the same field
 * order, because a Parcel stores values by position, not by name.
 */
package com.payment.paymentsdk.integrationmodels

import android.os.Parcel
import android.os.Parcelable

data class PaymentSDKQueryConfiguration(
    var serverKey: String,
    var clientKey: String,
    var merchantCountryCode: String,
    var profileID: String,
    var transactionReference: String,
    val paymentApiBaseUrl: String? = null
) : Parcelable  {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(serverKey)
        dest.writeString(clientKey)
        dest.writeString(merchantCountryCode)
        dest.writeString(profileID)
        dest.writeString(transactionReference)
        dest.writeString(paymentApiBaseUrl)
    }

    companion object CREATOR : Parcelable.Creator<PaymentSDKQueryConfiguration> {
        override fun createFromParcel(parcel: Parcel): PaymentSDKQueryConfiguration {
            // Reads fields in the exact order they were written. The first five reads use !!, so a
            // null in any of those slots throws NullPointerException; only the base URL may come
            // back null.
            return PaymentSDKQueryConfiguration(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PaymentSDKQueryConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
