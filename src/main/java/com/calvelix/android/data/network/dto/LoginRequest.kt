/*
 * A login request body whose fields serialize under the capitalized keys Email, Password and
 * RememberMe.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginRequest(
    @Json(name = "Email")      val email:      String,
    @Json(name = "Password")   val password:   String,
    @Json(name = "RememberMe") val rememberMe: Boolean = true,
)
