/*
 * Wraps a single required note, mapped to the JSON key Note.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RespondClarificationRequest(
    @Json(name = "Note") val note: String
)
