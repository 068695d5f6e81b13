/*
 * Holds a notification list and an unread count, each with a default when absent.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationListDto(
    val notifications: List<NotificationDto> = emptyList(),
    val unreadCount: Int = 0,
)
