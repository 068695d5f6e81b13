/*
 * Converts NotificationListDto to and from JSON objects keyed notifications and unreadCount.
 * fromJson reads keys in any order, matches each against options by index and hands its value to
 * the list or int adapter that Moshi supplies at construction. toJson writes both keys in a fixed
 * order. Absent keys fall back to an empty list and zero, the same defaults the data class
 * declares.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class NotificationListDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificationListDto>() {
    /**
     * Indices must match the when branches in fromJson: 0 is notifications and 1 is unreadCount,
     * so reordering one without the other would misassign values.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("notifications", "unreadCount")

    /**
     * Resolved once per adapter instance; each element is handled by whatever adapter Moshi
     * supplies for NotificationDto.
     */
    private val listOfNotificationDtoAdapter: JsonAdapter<List<NotificationDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, NotificationDto::class.java),
            emptySet(), "notifications")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "unreadCount")

    /**
     * Capacity 41 is the exact length: 21 for the prefix, 19 for the class name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("NotificationListDto").append(')')
        }

    override fun fromJson(reader: JsonReader): NotificationListDto {
        // Null here means the key has not been seen yet; a repeated key simply overwrites the
        // earlier value.
        var notifications: List<NotificationDto>? = null
        var unreadCount: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected even though an absent key is allowed, so
                // {"notifications": null} throws while {} yields an empty list.
                0 -> notifications = listOfNotificationDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("notifications", "notifications", reader)
                1 -> unreadCount = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("unreadCount", "unreadCount", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Consuming the value as well leaves the reader at the next name, so an
                    // unknown key holding an array or object is passed over whole.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"unreadCount": 3, "extra": true} gives an empty notifications list and
        // unreadCount 3.
        return NotificationListDto(
            notifications = notifications ?: emptyList(),
            unreadCount = unreadCount ?: 0
        )
    }

    override fun toJson(writer: JsonWriter, value: NotificationListDto?) {
        // A null top-level value cannot be written here; callers must wrap the adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("notifications")
        listOfNotificationDtoAdapter.toJson(writer, value.notifications)
        writer.name("unreadCount")
        intAdapter.toJson(writer, value.unreadCount)
        writer.endObject()
    }
}
