/*
 * Reads and writes LoginRequest JSON under the keys Email, Password and RememberMe. Email and
 * Password are required, and only RememberMe can fall back to its declared default of true. When
 * RememberMe is absent, fromJson uses a cached reflective defaults constructor.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LoginRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoginRequest>() {

    /**
     * Looked up lazily on the first request that lacks RememberMe and reused afterwards.
     */
    @Volatile
    private var constructorRef: Constructor<LoginRequest>? = null

    /**
     * Indices 0, 1 and 2 returned by selectName map to these names in this order, which the when
     * branches rely on.
     */
    private val options = JsonReader.Options.of("Email", "Password", "RememberMe")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "email")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "rememberMe")

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("LoginRequest").append(')')
    }

    /**
     * Unknown keys are skipped. Email and Password are checked after the object ends, so an absent
     * Email is reported before an absent Password.
     */
    override fun fromJson(reader: JsonReader): LoginRequest {
        reader.beginObject()

        var email      : String?  = null
        var password   : String?  = null
        // This is a placeholder only: if RememberMe is absent, the defaults constructor ignores it
        // and applies true.
        var rememberMe = false
        // Bit 2 is cleared when RememberMe was present in the JSON
        var mask0 = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for Email or Password throws unexpectedNull here; a key that is
                // absent altogether is caught below as missingProperty.
                0  -> email      = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "Email", reader)
                1  -> password   = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password", "Password", reader)
                2  -> {
                    rememberMe = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rememberMe", "RememberMe", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }

        reader.endObject()

        // -1 with bit 2 cleared is -5, meaning RememberMe was present. Bits 0 and 1 stay set, but
        // those parameters have no default, so their values pass through unchanged.
        if (mask0 == -5) {
            return LoginRequest(
                email      = email ?: throw Util.missingProperty("email", "Email", reader),
                password   = password ?: throw Util.missingProperty("password", "Password", reader),
                rememberMe = rememberMe,
            )
        }

        // RememberMe was absent: go through the synthetic defaults constructor
        val localConstructor: Constructor<LoginRequest> = this.constructorRef
            ?: LoginRequest::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }

        // Reached with mask0 still -1, since RememberMe was absent. The set bit 2 makes the
        // constructor ignore the false passed here and use true. For example,
        // {"Email":"a","Password":"b"} produces rememberMe = true.
        return localConstructor.newInstance(
            email ?: throw Util.missingProperty("email", "Email", reader),
            password ?: throw Util.missingProperty("password", "Password", reader),
            rememberMe,
            mask0,
            null,
        )
    }

    /**
     * Writes all three keys unconditionally; a null request is rejected unless the adapter is
     * wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: LoginRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Email");      stringAdapter.toJson(writer, value_.email)
        writer.name("Password");   stringAdapter.toJson(writer, value_.password)
        writer.name("RememberMe"); booleanAdapter.toJson(writer, value_.rememberMe)
        writer.endObject()
    }
}
