/*
 * Converts LoginResponse objects to and from JSON with Moshi's streaming reader and writer. The
 * constructor fetches one delegate adapter per value type and builds a name table whose order
 * fixes the index each key maps to. fromJson reads keys in any order and records in a bit mask
 * which ones arrived. It then calls the primary constructor, or a reflective constructor that
 * applies the declared defaults when some keys were absent. toJson writes all six keys in a fixed
 * order.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

// Code written according to Moshi's code generator.
class LoginResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LoginResponse>() {
  /**
   * The position in this list is what selectName returns, so the order must match the when
   * branches in fromJson; an unlisted name yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "role", "redirectUrl",
      "mustChangePassword", "userId", "message")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "role")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "mustChangePassword")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "userId")

  @Volatile
  private var constructorRef: Constructor<LoginResponse>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LoginResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): LoginResponse {
    var success: Boolean? = false
    var role: String? = null
    var redirectUrl: String? = null
    var mustChangePassword: Boolean? = null
    var userId: Int? = null
    var message: String? = null
    // All 32 bits start set, and each key seen clears its bit, from success at bit 0 to message at
    // bit 5. With all six present the mask ends as 0xffffffc0. With only success and role it ends
    // as 0xfffffffc, so bits 2 to 5 tell the defaults constructor to use defaults for those four.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
      0 -> {
            // A JSON null for success raises an exception naming the property, because the
            // constructor parameter is a non-null Boolean.
            success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success",
                reader)

            mask0 = mask0 and 0xfffffffe.toInt()
      }
      1 -> {
            role = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffd.toInt()
      }
      2 -> {
            redirectUrl = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffb.toInt()
      }
      3 -> {
            mustChangePassword = nullableBooleanAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffff7.toInt()
      }
      4 -> {
            userId = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffef.toInt()
      }
      5 -> {
            message = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffdf.toInt()
      }
      -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
      }
      }
    }
    reader.endObject()
    // The mask equals this value only when every key arrived, so no default is needed and success
    // holds a read, non-null value that can be unwrapped.
    if (mask0 == 0xffffffc0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LoginResponse(
          success = success!!,
          role = role,
          redirectUrl = redirectUrl,
          mustChangePassword = mustChangePassword,
          userId = userId,
          message = message
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<LoginResponse> =
          this.constructorRef ?:
          LoginResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, Boolean::class.javaObjectType,
          Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Stored so later replies with missing keys skip the reflective lookup.
        this.constructorRef = it
      }
      // Call the construct with the default values.
      return localConstructor.newInstance(
          success,
          role,
          redirectUrl,
          mustChangePassword,
          userId,
          message,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: LoginResponse?) {
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

    // Each property name is written with its value passed to the same adapter used for reading, in
    // the order of the options table.
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value.success)
    writer.name("role")
    nullableStringAdapter.toJson(writer, value.role)
    writer.name("redirectUrl")
    nullableStringAdapter.toJson(writer, value.redirectUrl)
    writer.name("mustChangePassword")
    nullableBooleanAdapter.toJson(writer, value.mustChangePassword)
    writer.name("userId")
    nullableIntAdapter.toJson(writer, value.userId)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value.message)
    writer.endObject()
  }
}
