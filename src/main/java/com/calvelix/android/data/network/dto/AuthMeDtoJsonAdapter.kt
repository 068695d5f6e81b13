/*
 * Converts AuthMeDto to and from JSON with Moshi's streaming reader and writer. fromJson records
 * in a bit mask which of the four keys appeared, then builds the object either directly or through
 * a reflectively found defaults constructor, which it caches. toJson writes the properties in a
 * fixed order and rejects a null value.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class AuthMeDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AuthMeDto>() {

    /**
     * selectName returns indices into this table, so the when branches 0 to 3 must follow this key
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "email", "role")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    @Volatile
    private var constructorRef: Constructor<AuthMeDto>? = null

    override fun toString(): String =
        StringBuilder(31).append("GeneratedJsonAdapter(").append("AuthMeDto").append(')').toString()

    override fun fromJson(reader: JsonReader): AuthMeDto {
        var id: Int? = null
        var name: String? = null
        var email: String? = null
        var role: String? = null
        // Each bit cleared marks a property present in the JSON; set bits fall back to defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    role = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    // Any key outside options is skipped along with its value, so unknown fields
                    // don't fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A mask of -16 means bits 0 to 3 are all cleared, so all four keys appeared. A body with
        // only id and name leaves the mask at -4, which takes the reflective path.
        if (mask0 == -16) {
            return AuthMeDto(id = id, name = name, email = email, role = role)
        }
        // Two threads racing here may each look the constructor up; the last write to the volatile
        // field stays.
        val localConstructor: Constructor<AuthMeDto> = constructorRef
            ?: AuthMeDto::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // The mask tells the synthetic constructor which arguments take their declared defaults,
        // and the trailing null fills the marker parameter.
        return localConstructor.newInstance(id, name, email, role, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: AuthMeDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("role")
        nullableStringAdapter.toJson(writer, value_.role)
        writer.endObject()
    }
}
