/*
 * Carries a password change for UserId, which Moshi serializes under the capitalized JSON keys
 * named in @Json.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChangePasswordRequest(
    @Json(name = "UserId") val userId: Int,
    @Json(name = "CurrentPassword") val currentPassword: String,
    @Json(name = "NewPassword") val newPassword: String,
)
