/*
 * Holds an enabled flag, false by default, and an optional keyId.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentConfigDto(
    val enabled: Boolean = false,
    val keyId: String? = null,
)
