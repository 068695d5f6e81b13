package com.calvelix.android.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Body of `auth/forgot-password`: the email or PAN, sent under the "Email" key. */
@JsonClass(generateAdapter = true)
data class SimpleIdentifierRequest(
    @Json(name = "Email") val email: String,
)
