/*
 * Converts PaymentConfigDto to and from JSON objects keyed enabled and keyId. fromJson scans keys
 * in any order and skips unknown ones. It falls back to false when enabled is absent and to null
 * when keyId is absent. toJson writes both keys in a fixed order.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PaymentConfigDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PaymentConfigDto>() {
    /**
     * Index 0 is enabled and 1 is keyId, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("enabled", "keyId")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "enabled")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "keyId")

    /**
     * Capacity 38 is 21 for the prefix, 16 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("PaymentConfigDto").append(')')
        }

    override fun fromJson(reader: JsonReader): PaymentConfigDto {
        var enabled: Boolean? = null
        var keyId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for enabled throws, yet an absent key becomes false: {} gives
                // enabled false, while {"enabled": null} fails.
                0 -> enabled = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("enabled", "enabled", reader)
                // keyId accepts null, so {"keyId": null} and a missing keyId both end as null.
                1 -> keyId = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"enabled": true, "extra": 5} yields enabled true and keyId null, because the
        // unknown key was skipped.
        return PaymentConfigDto(
            enabled = enabled ?: false,
            keyId = keyId
        )
    }

    override fun toJson(writer: JsonWriter, value: PaymentConfigDto?) {
        // Null top-level values are rejected; wrap the adapter with nullSafe() to allow them.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.name("keyId")
        nullableStringAdapter.toJson(writer, value.keyId)
        writer.endObject()
    }
}
