/*
 * Converts FilingStatusDto to and from JSON through Moshi readers and writers, using delegate
 * adapters built once from the Moshi instance. fromJson walks the object once, matching each key
 * by its index in options. It stores the value in a local and clears that field's bit in a mask.
 * When every field was seen, the primary constructor is called directly. Otherwise Kotlin's
 * default-arguments constructor is found by reflection, cached in constructorRef and given the
 * mask, so missing fields take their declared defaults. toJson writes all ten keys in a fixed
 * order.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FilingStatusDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FilingStatusDto>() {
    /**
     * The order of these keys fixes the index that selectName returns, so the when branches 0 to 9
     * and the mask bits must follow it. "Filing" must match exactly and is index 9.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("filingStatus", "submissionStatus", "submittedAt",
            "actionRequired", "actionMessage", "actionRequestedAt", "workflowStage", "pendingActionFrom",
            "workflowStageUpdatedAt", "Filing")

    /**
     * One adapter serves all eight String fields; the trailing name only labels the lookup in
     * Moshi's error messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "filingStatus")

    /**
     * Uses the boxed Boolean type, so a JSON null decodes to null instead of failing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "actionRequired")

    /**
     * The value type is Any, so Moshi's built-in object handling decodes nested objects as maps,
     * arrays as lists and numbers as Double.
     */
    private val nullableMapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "filing")

    /**
     * Holds the reflective default-arguments constructor, looked up on the first decode that
     * misses a key and reused afterwards; it is volatile so a value stored by one thread is
     * visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<FilingStatusDto>? = null


    /**
     * A capacity of 37 matches the output exactly: 21 chars for "GeneratedJsonAdapter(", 15 for
     * the class name and 1 for ')'.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("FilingStatusDto").append(')')
    }

    override fun fromJson(reader: JsonReader): FilingStatusDto? {
        var filingStatus: String? = null
        var submissionStatus: String? = null
        var submittedAt: String? = null
        var actionRequired: Boolean? = null
        var actionMessage: String? = null
        var actionRequestedAt: String? = null
        var workflowStage: String? = null
        var pendingActionFrom: String? = null
        var workflowStageUpdatedAt: String? = null
        var filing: Map<String, Any?>? = null
        // All bits start set, and reading option n clears bit n. After the loop, a still-set bit
        // among the low ten marks a field absent from the JSON. A repeated key keeps its last
        // value.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are consumed together with their whole value, nested content
                    // included, so extra fields in the payload are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null still clears the bit, which gives the same null result
                    // as an absent key, because the default is also null.
                    filingStatus = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    submissionStatus = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    submittedAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    actionRequired = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    actionMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    actionRequestedAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    workflowStage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    pendingActionFrom = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    workflowStageUpdatedAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                9 -> {
                    filing = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }
            }
        }
        // -1024 is -1 with only bits 0 to 9 cleared. If just filingStatus and Filing arrive, mask0
        // becomes -1 & ~1 & ~512 = -514, and decoding takes the reflective path below.
        reader.endObject()
        // All ten fields present: no defaults needed
        if (mask0 == -1024) {
            return FilingStatusDto(
                filingStatus = filingStatus,
                submissionStatus = submissionStatus,
                submittedAt = submittedAt,
                actionRequired = actionRequired,
                actionMessage = actionMessage,
                actionRequestedAt = actionRequestedAt,
                workflowStage = workflowStage,
                pendingActionFrom = pendingActionFrom,
                workflowStageUpdatedAt = workflowStageUpdatedAt,
                filing = filing,
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The synthetic signature lists the ten property types, then an Int bitmask whose
                // set bits select declared defaults, then the marker type that keeps it distinct
                // from the public constructor.
                localConstructor = FilingStatusDto::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Boolean::class.javaObjectType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Map::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                // Concurrent first calls may each perform the lookup, and later calls reuse the
                // cached reference.
                constructorRef = localConstructor
            }
            // The low ten bits of mask0 tell the constructor which arguments to replace with
            // defaults, and the trailing null fills the marker slot.
            return localConstructor.newInstance(
                filingStatus,
                submissionStatus,
                submittedAt,
                actionRequired,
                actionMessage,
                actionRequestedAt,
                workflowStage,
                pendingActionFrom,
                workflowStageUpdatedAt,
                filing,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FilingStatusDto?) {
        // A null value is rejected here; writing null needs the nullSafe() wrapper named in the
        // message.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written whatever its value. For null values, Moshi's writer drops the name
        // unless serializeNulls is enabled.
        writer.beginObject()
        writer.name("filingStatus")
        nullableStringAdapter.toJson(writer, value_.filingStatus)
        writer.name("submissionStatus")
        nullableStringAdapter.toJson(writer, value_.submissionStatus)
        writer.name("submittedAt")
        nullableStringAdapter.toJson(writer, value_.submittedAt)
        writer.name("actionRequired")
        nullableBooleanAdapter.toJson(writer, value_.actionRequired)
        writer.name("actionMessage")
        nullableStringAdapter.toJson(writer, value_.actionMessage)
        writer.name("actionRequestedAt")
        nullableStringAdapter.toJson(writer, value_.actionRequestedAt)
        writer.name("workflowStage")
        nullableStringAdapter.toJson(writer, value_.workflowStage)
        writer.name("pendingActionFrom")
        nullableStringAdapter.toJson(writer, value_.pendingActionFrom)
        writer.name("workflowStageUpdatedAt")
        nullableStringAdapter.toJson(writer, value_.workflowStageUpdatedAt)
        // Writing the capitalized key lets the output be read back through index 9 of options.
        writer.name("Filing")
        nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.filing)
        writer.endObject()
    }
}
