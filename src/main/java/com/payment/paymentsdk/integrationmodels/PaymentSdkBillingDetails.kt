/*
 * A mutable, parcelable address of eight optional strings. writeToParcel writes the strings in
 * declaration order, and createFromParcel reads them back by position into the constructor.
 * Shipping details are the same class under another name, so both share one parcel format.
 */
package com.payment.paymentsdk.integrationmodels

import android.os.Parcel
import android.os.Parcelable

/**
 * Address details of the customer. The same shape serves billing and shipping; the payment screen
 * edits the fields in place.
 */
data class PaymentSdkBillingDetails(
    var city: String? = null,
    var countryCode: String? = null,
    var email: String? = null,
    var name: String? = null,
    var phone: String? = null,
    var state: String? = null,
    var addressLine: String? = null,
    var zip: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order must match the constructor's parameter order, because reading is positional.
        // Swapping two properties would silently swap their values.
        listOf(city, countryCode, email, name, phone, state, addressLine, zip).forEach { dest.writeString(it) }
    }

    companion object CREATOR : Parcelable.Creator<PaymentSdkBillingDetails> {
        override fun createFromParcel(parcel: Parcel): PaymentSdkBillingDetails {
            return PaymentSdkBillingDetails(
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PaymentSdkBillingDetails?> {
            return arrayOfNulls(size)
        }
    }
}

typealias PaymentSdkShippingDetails = PaymentSdkBillingDetails
