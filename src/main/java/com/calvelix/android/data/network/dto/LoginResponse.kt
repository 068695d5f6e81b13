/*
 * Holds the login reply; every property has a default, so any key may be absent from the JSON.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginResponse(
    val success: Boolean = false,
    val role: String? = null,
    val redirectUrl: String? = null,
    val mustChangePassword: Boolean? = null,
    val userId: Int? = null,
    val message: String? = null
)
