/*
 * Converts RegisterRequest to and from a JSON object with five capitalized keys. fromJson collects
 * each value into a nullable local and, after the object closes, checks that all five were present
 * before it builds the request. toJson writes all five keys in declaration order. No field has a
 * default, so there is no mask and no reflective constructor.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [RegisterRequest].
 */
class RegisterRequestJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterRequest>() {

    /**
     * The index order here must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "FullName", "Email", "Password", "Pan", "Mobile"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, kotlin.collections.emptySet(), "fullName")

    override fun toString(): String = "GeneratedJsonAdapter(RegisterRequest)"

    override fun fromJson(reader: JsonReader): RegisterRequest {
        var fullName: String? = null
        var email: String? = null
        var password: String? = null
        var pan: String? = null
        var mobile: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped together with their values.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A key that is present with a JSON null fails here, while a key that never
                // appears fails later in the missingProperty checks.
                0 -> fullName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("fullName", "FullName", reader)
                1 -> email = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("email", "Email", reader)
                2 -> password = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("password", "Password", reader)
                3 -> pan = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("pan", "Pan", reader)
                4 -> mobile = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("mobile", "Mobile", reader)
            }
        }
        reader.endObject()
        // A repeated key just overwrites the earlier value, so only absence is an error; the
        // checks run in field order, so the first missing field is the one reported.
        if (fullName == null) throw Util.missingProperty("fullName", "FullName", reader)
        if (email == null) throw Util.missingProperty("email", "Email", reader)
        if (password == null) throw Util.missingProperty("password", "Password", reader)
        if (pan == null) throw Util.missingProperty("pan", "Pan", reader)
        if (mobile == null) throw Util.missingProperty("mobile", "Mobile", reader)
        return RegisterRequest(
            fullName = fullName,
            email = email,
            password = password,
            pan = pan,
            mobile = mobile
        )
    }

    /**
     * A null request is refused, and since all fields are non-null, each of the five keys is
     * written with a string.
     */
    override fun toJson(writer: JsonWriter, value_: RegisterRequest?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("FullName")
        stringAdapter.toJson(writer, value_.fullName)
        writer.name("Email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("Password")
        stringAdapter.toJson(writer, value_.password)
        writer.name("Pan")
        stringAdapter.toJson(writer, value_.pan)
        writer.name("Mobile")
        stringAdapter.toJson(writer, value_.mobile)
        writer.endObject()
    }
}
