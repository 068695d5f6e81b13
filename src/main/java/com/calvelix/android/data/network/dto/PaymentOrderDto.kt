/*
 * Holds a payment order's fields, each with a default of false or null, so the JSON may leave any
 * property out.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentOrderDto(
    val success: Boolean = false,
    val message: String? = null,
    val orderId: String? = null,
    val amount: Long? = null,
    val currency: String? = null,
    val keyId: String? = null,
    val customerName: String? = null,
    val email: String? = null,
    val mobile: String? = null
)
