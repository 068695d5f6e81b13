/*
 * Holds one notification from the network layer; every key is PascalCase except isRead, and
 * missing keys take the defaults shown, null or false for isRead.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationDto(
    @Json(name = "Id") val id: Int? = null,
    @Json(name = "Type") val type: String? = null,
    @Json(name = "Title") val title: String? = null,
    @Json(name = "Message") val message: String? = null,
    val isRead: Boolean = false,
    @Json(name = "CreatedBy") val createdBy: String? = null,
    @Json(name = "CreatedAt") val createdAt: String? = null,
    @Json(name = "ReadAt") val readAt: String? = null
)
