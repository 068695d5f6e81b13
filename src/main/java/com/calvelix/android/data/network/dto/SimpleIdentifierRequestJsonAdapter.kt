/*
 * Reads and writes a SimpleIdentifierRequest as a JSON object whose only required field is the
 * string key "Email". During reading, each key is looked up in an options table: a match is
 * decoded by Moshi's String adapter, and anything else is skipped with its value. Writing always
 * produces exactly that one key. The object is rejected when the email is missing or null.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SimpleIdentifierRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SimpleIdentifierRequest>() {
  /**
   * Lookup is exact and case-sensitive, so an "email" key falls to the -1 branch and is ignored.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Email")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("SimpleIdentifierRequest").append(')') }

  override fun fromJson(reader: JsonReader): SimpleIdentifierRequest {
    var email: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          email = stringAdapter.fromJson(reader)
          // A JSON null is reported as an unexpected null, which is a different error from a key
          // that never appears.
          if (email == null) {
            throw Util.unexpectedNull("email", "Email", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"Email":"a","Email":"b"} yields "b", while {} throws missingProperty after the
    // object is closed.
    return SimpleIdentifierRequest(
        email = email ?: throw Util.missingProperty("email", "Email", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SimpleIdentifierRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Email")
    stringAdapter.toJson(writer, value_.email)
    writer.endObject()
  }
}
