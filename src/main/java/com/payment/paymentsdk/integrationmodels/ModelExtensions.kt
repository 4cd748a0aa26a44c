/*
 * Converts the caller-facing models into the request models that the gateway JSON is built from.
 */
package com.payment.paymentsdk.integrationmodels

import com.payment.paymentsdk.sharedclasses.model.request.CardApproval
import com.payment.paymentsdk.sharedclasses.model.request.CardDiscount
import com.payment.paymentsdk.sharedclasses.model.request.CustomerDetails

/**
 * addressLine becomes street1. The IP comes from the caller, because the billing details hold
 * none.
 */
fun PaymentSdkBillingDetails.customerDetails(ip: String?) =
    CustomerDetails(name, email, phone, addressLine, city, state, countryCode, zip, ip)

/**
 * Shipping reuses the billing mapping with no IP.
 */
fun PaymentSdkShippingDetails.toShippingDetails() = customerDetails(null)

fun PaymentSdkCardDiscount.toCardDiscounts() =
    CardDiscount(discountCards, discountValue, discountTitle, isPercentage)

fun PaymentSdkCardApproval.toCardApproval() = CardApproval(validationUrl, binLength, blockIfNoResponse)
