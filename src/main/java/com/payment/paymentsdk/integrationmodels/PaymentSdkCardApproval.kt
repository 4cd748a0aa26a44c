/*
 * Carries card-approval settings (validation URL, BIN length and a block flag) and writes them to
 * a Parcel in a fixed order that createFromParcel reads back.
 */
package com.payment.paymentsdk.integrationmodels

import android.os.Parcel
import android.os.Parcelable

data class PaymentSdkCardApproval(
    val validationUrl: String,
    val binLength: Int,
    val blockIfNoResponse: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(validationUrl)
        dest.writeInt(binLength)
        // The flag is stored as an Int, 1 for true and 0 for false. createFromParcel treats any
        // nonzero value as true.
        dest.writeInt(if (blockIfNoResponse) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<PaymentSdkCardApproval> {
        override fun createFromParcel(parcel: Parcel): PaymentSdkCardApproval {
            return PaymentSdkCardApproval(parcel.readString()!!, parcel.readInt(), parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<PaymentSdkCardApproval?> {
            return arrayOfNulls(size)
        }
    }
}
