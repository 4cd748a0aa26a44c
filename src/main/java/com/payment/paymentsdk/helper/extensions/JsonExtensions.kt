/*
 * Serialises any object with a default Gson, which leaves null fields out of the JSON.
 */
package com.payment.paymentsdk.helper.extensions

import com.google.gson.Gson

fun Any.toJson(): String = Gson().toJson(this)
