/*
 * Converts NotifyPaymentRequest to and from JSON using the capitalized keys Mode, Reference and
 * PaidOn. fromJson collects each recognized key into a local, skips unknown ones and builds the
 * object only after endObject. Mode must be present and non-null, while the other two may be
 * absent or null. toJson writes all three keys in a fixed order, reusing one nullable string
 * adapter for both optional fields.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NotifyPaymentRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotifyPaymentRequest>() {
    /**
     * Indices 0, 1 and 2 map to the when branches below; names are matched exactly, so a lowercase
     * "mode" key falls to the skip branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Mode", "Reference", "PaidOn")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "mode")

    /**
     * Shared by reference and paidOn; unlike stringAdapter, a null result is accepted here without
     * error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "reference")

    /**
     * Capacity 42 is 21 for the prefix, 20 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("NotifyPaymentRequest").append(')')
        }

    override fun fromJson(reader: JsonReader): NotifyPaymentRequest {
        var mode: String? = null
        var reference: String? = null
        var paidOn: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // {"Mode": null} throws here, and the error names both the property mode and the
                // JSON key Mode.
                0 -> mode = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("mode", "Mode", reader)
                1 -> reference = nullableStringAdapter.fromJson(reader)
                2 -> paidOn = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NotifyPaymentRequest(
            mode = mode ?: throw Util.missingProperty("mode", "Mode", reader),
            reference = reference,
            paidOn = paidOn
        )
    }

    override fun toJson(writer: JsonWriter, value: NotifyPaymentRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Mode")
        stringAdapter.toJson(writer, value.mode)
        writer.name("Reference")
        // A null reference or paidOn is written as a JSON null, and whether the key is kept then
        // depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.reference)
        writer.name("PaidOn")
        nullableStringAdapter.toJson(writer, value.paidOn)
        writer.endObject()
    }
}
