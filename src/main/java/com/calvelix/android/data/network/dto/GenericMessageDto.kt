/*
 * Holds a success flag that defaults to false and an optional message.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GenericMessageDto(
    val success: Boolean = false,
    val message: String? = null,
)
