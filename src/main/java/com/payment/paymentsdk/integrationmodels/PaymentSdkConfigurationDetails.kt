/*
 * Carries the whole payment setup between screens as a Parcelable. writeToParcel writes each field
 * in constructor order, using a writer that suits its type, and createFromParcel reads the fields
 * back by position. So the property list and both methods form one format that must change
 * together. Nested billing, shipping, saved card and card approval objects travel as their own
 * Parcelables, card discounts as a typed list, and the tokenise choice by enum name.
 */
package com.payment.paymentsdk.integrationmodels

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.payment.paymentsdk.save_cards.entities.PaymentSDKSavedCardInfo

/** Everything a payment needs: the merchant's keys, the cart, the customer and the screen's options. */
data class PaymentSdkConfigurationDetails(
    var profileId: String? = null,
    var serverKey: String? = null,
    var clientKey: String? = null,
    var cartId: String? = null,
    var cartDescription: String? = null,
    var currencyCode: String? = null,
    var amount: Double? = null,
    var transactionType: String? = null,
    var transactionClass: String? = null,
    var locale: String? = null,
    var callback: String? = null,
    var customerIp: String? = null,
    var merchantCountry: String? = null,
    var paymentApiBaseUrl: String? = null,
    var screenTitle: String? = null,
    var logoBitmap: Bitmap? = null,
    var logoUrl: String? = null,
    var pluginName: String? = null,
    var pluginVersion: String? = null,
    var billingDetails: PaymentSdkBillingDetails? = null,
    var shippingDetails: PaymentSdkShippingDetails? = null,
    var showBillingInfo: Boolean? = false,
    var showShippingInfo: Boolean? = false,
    var forceShippingInfoValidation: Boolean? = false,
    var linkBillingNameWithCardHolderName: Boolean? = true,
    var hideCardScanner: Boolean? = false,
    var request3DS: Boolean = false,
    var savedCardInfo: PaymentSDKSavedCardInfo? = null,
    var token: String? = null,
    var tokeniseType: PaymentSdkTokenise? = PaymentSdkTokenise.NONE,
    var cardDiscount: List<PaymentSdkCardDiscount>? = null,
    var cardApproval: PaymentSdkCardApproval? = null,
    var alternativePaymentMethods: List<String>? = null
) : Parcelable {

    /** 3DS with a saved card and its token: the card screen pays with the token and the CVV alone. */
    internal val isSavedCard3ds: Boolean get() = request3DS && savedCardInfo != null && token != null

    override fun describeContents(): Int {
        return 0
    }

    /** Parcel stores values without names, so this order must match createFromParcel. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(profileId, serverKey, clientKey, cartId, cartDescription, currencyCode).forEach { dest.writeString(it) }
        // writeValue tags the type, so a null amount reads back as null rather than 0.0.
        dest.writeValue(amount)
        listOf(
            transactionType, transactionClass, locale, callback, customerIp, merchantCountry,
            paymentApiBaseUrl, screenTitle
        ).forEach { dest.writeString(it) }
        dest.writeParcelable(logoBitmap, flags)
        listOf(logoUrl, pluginName, pluginVersion).forEach { dest.writeString(it) }
        dest.writeParcelable(billingDetails, flags)
        dest.writeParcelable(shippingDetails, flags)
        // These flags are written with writeValue, so null Booleans stay null. request3DS is never
        // null and is read back with a non-null cast.
        listOf(
            showBillingInfo, showShippingInfo, forceShippingInfoValidation,
            linkBillingNameWithCardHolderName, hideCardScanner, request3DS
        ).forEach { dest.writeValue(it) }
        dest.writeParcelable(savedCardInfo, flags)
        dest.writeString(token)
        // A null choice is written as a null string and comes back null. Renaming a
        // PaymentSdkTokenise constant would make valueOf throw for a parcel written under the old
        // name.
        dest.writeString(tokeniseType?.name)
        // A null list is written as a marker that createTypedArrayList turns back into null, while
        // an empty list comes back empty.
        dest.writeTypedList(cardDiscount)
        dest.writeParcelable(cardApproval, flags)
        dest.writeStringList(alternativePaymentMethods)
    }

    companion object CREATOR : Parcelable.Creator<PaymentSdkConfigurationDetails> {
        override fun createFromParcel(parcel: Parcel): PaymentSdkConfigurationDetails {
            // This class's loader is passed so the nested Parcelables and boxed values can be
            // rebuilt.
            val loader = PaymentSdkConfigurationDetails::class.java.classLoader
            // The arguments follow the write order exactly: six strings, the amount, eight
            // strings, the logo, three strings, billing, shipping, six flags, the saved card, the
            // token, the tokenise name, the discounts, the approval and the payment method list.
            return PaymentSdkConfigurationDetails(
                parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readValue(loader) as Double?,
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readParcelable(loader),
                parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readParcelable(loader),
                parcel.readParcelable(loader),
                parcel.readValue(loader) as Boolean?, parcel.readValue(loader) as Boolean?,
                parcel.readValue(loader) as Boolean?, parcel.readValue(loader) as Boolean?,
                parcel.readValue(loader) as Boolean?, parcel.readValue(loader) as Boolean,
                parcel.readParcelable(loader),
                parcel.readString(),
                parcel.readString()?.let { PaymentSdkTokenise.valueOf(it) },
                parcel.createTypedArrayList(PaymentSdkCardDiscount.CREATOR),
                parcel.readParcelable(loader),
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<PaymentSdkConfigurationDetails?> {
            return arrayOfNulls(size)
        }
    }
}
