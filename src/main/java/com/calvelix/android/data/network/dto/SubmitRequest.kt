/*
 * Request body holding one boolean, serialized under the key "DeclarationAccepted".
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubmitRequest(
  @Json(name = "DeclarationAccepted") val declarationAccepted: Boolean,
)
