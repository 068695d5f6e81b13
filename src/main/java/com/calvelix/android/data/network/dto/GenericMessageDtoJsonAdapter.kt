/*
 * Converts GenericMessageDto to and from JSON with the same mask scheme. fromJson clears bit 0 or
 * bit 1 as success or message is read. If both appeared, it calls the constructor directly;
 * otherwise it passes the mask to a cached reflective defaults constructor. toJson writes both
 * keys, and a null DTO is rejected.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GenericMessageDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GenericMessageDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message")

    /**
     * This is the primitive boolean adapter, so a null for success is rejected below instead of
     * falling back to false.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<GenericMessageDto>? = null


    /**
     * A capacity of 39 is 21 chars for the prefix, 17 for "GenericMessageDto" and 1 for ')'.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("GenericMessageDto").append(')')
    }

    override fun fromJson(reader: JsonReader): GenericMessageDto? {
        // The false placeholder reaches the constructor only when the key is absent; the set bit
        // then makes the declared default apply.
        var success: Boolean? = false
        var message: String? = null
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for success raises a JsonDataException from unexpectedNull,
                    // naming the field and the reader's path.
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                        "success", reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
            }
        }
        // -4 is -1 with bits 0 and 1 cleared. If only message arrives, mask0 is -1 & ~2 = -3, and
        // success takes its default false.
        reader.endObject()
        // Both fields present: no defaults needed
        if (mask0 == -4) {
            // The non-null assertion holds because bit 0 is cleared only after a non-null value
            // was stored.
            return GenericMessageDto(
                success = success!!,
                message = message,
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The parameters are boolean, String, the Int mask and the marker type of Kotlin's
                // default-arguments constructor.
                localConstructor = GenericMessageDto::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                constructorRef = localConstructor
            }
            return localConstructor.newInstance(
                success,
                message,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: GenericMessageDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        // success is always written as a plain boolean, never null.
        booleanAdapter.toJson(writer, value_.success)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
