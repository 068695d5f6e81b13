/*
 * Carries ten JSON fields. Each is nullable with a null default, so any missing key decodes to
 * null. The map property is bound to the capitalized key "Filing" and holds that nested object
 * untyped.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FilingStatusDto(
    val filingStatus: String? = null,
    val submissionStatus: String? = null,
    val submittedAt: String? = null,
    val actionRequired: Boolean? = null,
    val actionMessage: String? = null,
    val actionRequestedAt: String? = null,
    val workflowStage: String? = null,
    val pendingActionFrom: String? = null,
    val workflowStageUpdatedAt: String? = null,
    @Json(name = "Filing") val filing: Map<String, Any?>? = null
)
