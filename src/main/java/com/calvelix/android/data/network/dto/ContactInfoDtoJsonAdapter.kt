/*
 * Reads and writes ContactInfoDto as a JSON object with optional email and mobile keys. fromJson
 * records in a bit mask which keys appeared. When both keys appeared it calls the primary
 * constructor. Otherwise it calls the defaults constructor, found by reflection and cached in
 * constructorRef, so that absent keys take their defaults.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ContactInfoDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContactInfoDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("email", "mobile")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "email")

  /**
   * Filled on first use. It is volatile so that other threads see a constructor once one thread
   * has stored it.
   */
  @Volatile
  private var constructorRef: Constructor<ContactInfoDto>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ContactInfoDto").append(')') }

  override fun fromJson(reader: JsonReader): ContactInfoDto {
    var email: String? = null
    var mobile: String? = null
    // Bit 0 stands for email and bit 1 for mobile. A set bit means the key was absent, so its
    // default applies.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          mobile = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With both bits clear the mask is 0xfffffffc. With only email present it stays 0xfffffffe, so
    // mobile goes through the defaults constructor.
    if (mask0 == 0xfffffffc.toInt()) {
      return ContactInfoDto(
        email = email,
        mobile = mobile,
      )
    } else {
      val localConstructor: Constructor<ContactInfoDto> = this.constructorRef ?:
          ContactInfoDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          email,
          mobile,
          mask0,
          null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ContactInfoDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("mobile")
    nullableStringAdapter.toJson(writer, value_.mobile)
    writer.endObject()
  }
}
