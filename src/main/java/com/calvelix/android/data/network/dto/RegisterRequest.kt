/*
 * Carries the five registration fields, all required, and @Json maps each one to a capitalized
 * JSON key such as FullName.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterRequest(
    @Json(name = "FullName") val fullName: String,
    @Json(name = "Email") val email: String,
    @Json(name = "Password") val password: String,
    @Json(name = "Pan") val pan: String,
    @Json(name = "Mobile") val mobile: String
)
