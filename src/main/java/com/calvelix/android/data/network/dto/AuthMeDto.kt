package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonClass

// -- Auth ----------------------------------------------------------------

/** Response of `auth/me`. */
@JsonClass(generateAdapter = true)
data class AuthMeDto(
    val id: Int? = null,
    val name: String? = null,
    val email: String? = null,
    val role: String? = null,
)
