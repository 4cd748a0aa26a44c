package com.payment.paymentsdk.sharedclasses.model.request

import com.google.gson.annotations.SerializedName
import com.payment.paymentsdk.sharedclasses.model.request.samsungtoken.SamPayTokenModel

/** The body of a payment request: card, saved card, Samsung Pay or recurring. Unset fields stay out of the JSON. */
data class TransactionRequestBody(
    @SerializedName("callback") val callbackUri: String?,
    @SerializedName("cart_amount") val amount: Double?,
    @SerializedName("cart_currency") val currency: String?,
    @SerializedName("cart_description") val cartDescription: String?,
    @SerializedName("cart_id") val cartId: String?,
    @SerializedName("customer_details") val customerDetails: CustomerDetails?,
    @SerializedName("locale") val locale: String?,
    @SerializedName("profile_id") val profileId: String?,
    @SerializedName("shipping_details") val shippingDetails: CustomerDetails?,
    @SerializedName("tran_class") val tranClass: String?,
    @SerializedName("tran_type") val tranType: String?,
    @SerializedName("samsung_pay_token") val token: SamPayTokenModel?,
    @SerializedName("device_info") val deviceInfo: PtDeviceInfo?,
    @SerializedName("card_discounts") val cardDiscounts: List<CardDiscount>?,
    @SerializedName("card_approval") val cardApproval: CardApproval?,
    @SerializedName("token") val tokenizedCard: String? = null,
    @SerializedName("card_details") val cardDetails: CardDetails? = null,
    @SerializedName("tokenise") val tokenise: Boolean? = null,
    @SerializedName("request_3ds") val request3DS: Boolean? = null,
    @SerializedName("tran_index") val tranIndex: String? = null,
    @SerializedName("emv_mode") val emvMode: Boolean? = null
) {
    /** The recurring form: the customer's name, email, phone and IP go into customer_details. */
    constructor(
        callback: String?,
        amount: Double?,
        currencyCode: String?,
        cartId: String?,
        cartDescription: String?,
        transactionType: String?,
        tokenizedCard: String?,
        locale: String?,
        profileId: String?,
        ipAddress: String?,
        tranIndex: String?,
        customerEmail: String?,
        customerName: String?,
        customerPhone: String?,
        ptDeviceInfo: PtDeviceInfo?,
        emvMode: Boolean?,
        cardDiscount: List<CardDiscount>?,
        cardApproval: CardApproval?
    ) : this(
        callback, amount, currencyCode, cartDescription, cartId,
        CustomerDetails(customerName, customerEmail, customerPhone, null, null, null, null, null, ipAddress),
        locale, profileId, null, null, transactionType, null, ptDeviceInfo, cardDiscount, cardApproval,
        tokenizedCard = tokenizedCard, tranIndex = tranIndex, emvMode = emvMode
    )
}
