/*
 * Holds an optional email and mobile, both defaulting to null.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactInfoDto(
    val email: String? = null,
    val mobile: String? = null,
)
