/*
 * Reads and writes IncomeBundleDto as a JSON object with Moshi, with one shared adapter for the
 * six list-of-map fields and another for the three map fields. fromJson matches names through
 * options, stores each value in a local and clears one bit of mask0 per field seen. If every field
 * was seen it calls the primary constructor, and otherwise it calls a reflective constructor that
 * is looked up once and cached in constructorRef. toJson writes all nine names in the same order
 * as options.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "ConstructorParameterNaming", "PropertyName")
internal class IncomeBundleDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IncomeBundleDto>() {
    /**
     * The order of names fixes the index selectName returns: salary is 0 and employeeData is 8,
     * matching the when branches and the mask bits in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("salary", "property", "business",
            "capGain", "other", "exempted", "deductions", "taxPaid", "employeeData")

    /**
     * All six list fields share this one adapter, since their declared types are the same.
     */
    private val nullableListOfMapOfStringNullableAnyAdapter:
            JsonAdapter<List<Map<String, Any?>>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)),
            emptySet(), "salary")

    private val nullableMapOfStringNullableAnyAdapter:
            JsonAdapter<Map<String, Any?>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "deductions")

    @Volatile
    private var constructorRef: Constructor<IncomeBundleDto>? = null

    /**
     * The capacity of 37 is the exact output length: 21 characters for the prefix, 15 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("IncomeBundleDto").append(')') }

    override fun fromJson(reader: JsonReader): IncomeBundleDto {
        var salary: List<Map<String, Any?>>? = null
        var property: List<Map<String, Any?>>? = null
        var business: List<Map<String, Any?>>? = null
        var capGain: List<Map<String, Any?>>? = null
        var other: List<Map<String, Any?>>? = null
        var exempted: List<Map<String, Any?>>? = null
        var deductions: Map<String, Any?>? = null
        var taxPaid: Map<String, Any?>? = null
        var employeeData: Map<String, Any?>? = null
        // Every bit starts set, meaning that field takes its default; each branch below clears its
        // field's bit, and bits 0 to 8 follow the options order.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An explicit JSON null still counts as present, so it clears the field's bit just as
            // a value does.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown names and their values are consumed so the loop stays in step with
                    // the stream.
                    reader.skipValue()
                }
                0 -> {
                    salary = nullableListOfMapOfStringNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    property = nullableListOfMapOfStringNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    business = nullableListOfMapOfStringNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    capGain = nullableListOfMapOfStringNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    other = nullableListOfMapOfStringNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    exempted = nullableListOfMapOfStringNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    deductions = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    taxPaid = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    employeeData = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
            }
        }
        reader.endObject()
        // Equality holds only when all nine low bits were cleared. For example, if only salary and
        // taxPaid appeared, bits 0 and 7 are cleared and mask0 is 0x81.inv(), so the else branch
        // runs.
        return if (mask0 == 0x000001FF.inv()) {
            @Suppress("UNCHECKED_CAST")
            IncomeBundleDto(
                salary = salary,
                property = property,
                business = business,
                capGain = capGain,
                other = other,
                exempted = exempted,
                deductions = deductions,
                taxPaid = taxPaid,
                employeeData = employeeData
            )
        } else {
            // Kotlin's constructor for default arguments takes the nine values, then the int mask
            // and then a marker argument. In that mask, a set bit makes the constructor use the
            // declared default, which is null for every field here.
            val localConstructor: Constructor<IncomeBundleDto> = this.constructorRef ?:
                IncomeBundleDto::class.java.getDeclaredConstructor(List::class.java,
                List::class.java, List::class.java, List::class.java, List::class.java,
                List::class.java, Map::class.java, Map::class.java, Map::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The trailing null fills the marker parameter, and missing fields are passed as null
            // but then replaced by their defaults according to mask0.
            localConstructor.newInstance(
                salary,
                property,
                business,
                capGain,
                other,
                exempted,
                deductions,
                taxPaid,
                employeeData,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: IncomeBundleDto?) {
        // A null value is rejected here, so callers that may pass null must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every name is written even when its value is null. Whether such a pair appears in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("salary")
        nullableListOfMapOfStringNullableAnyAdapter.toJson(writer, value_.salary)
        writer.name("property")
        nullableListOfMapOfStringNullableAnyAdapter.toJson(writer, value_.property)
        writer.name("business")
        nullableListOfMapOfStringNullableAnyAdapter.toJson(writer, value_.business)
        writer.name("capGain")
        nullableListOfMapOfStringNullableAnyAdapter.toJson(writer, value_.capGain)
        writer.name("other")
        nullableListOfMapOfStringNullableAnyAdapter.toJson(writer, value_.other)
        writer.name("exempted")
        nullableListOfMapOfStringNullableAnyAdapter.toJson(writer, value_.exempted)
        writer.name("deductions")
        nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.deductions)
        writer.name("taxPaid")
        nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.taxPaid)
        writer.name("employeeData")
        nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.employeeData)
        writer.endObject()
    }
}
