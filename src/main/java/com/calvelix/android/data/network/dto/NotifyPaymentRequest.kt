/*
 * Carries a required mode and optional reference and paid-on strings, serialized under capitalized
 * JSON keys.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotifyPaymentRequest(
    @Json(name = "Mode") val mode: String,
    @Json(name = "Reference") val reference: String? = null,
    @Json(name = "PaidOn") val paidOn: String? = null,
)
