/*
 * Converts a RespondClarificationRequest to and from a JSON object holding one required string
 * under the key "Note". Reading matches each key against a prepared options table, hands the value
 * to a String adapter from Moshi, and skips every other key. Writing emits that same single key. A
 * missing or null note, or a null request passed to toJson, raises an exception instead of
 * producing a partial value.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RespondClarificationRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RespondClarificationRequest>() {
  /**
   * selectName matches keys exactly, so a lowercase "note" key returns -1, is skipped, and later
   * counts as missing.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Note")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "note")

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("RespondClarificationRequest").append(')') }

  override fun fromJson(reader: JsonReader): RespondClarificationRequest {
    var note: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          note = stringAdapter.fromJson(reader)
          // An explicit JSON null fails here at once rather than being treated as an absent key.
          if (note == null) {
            throw Util.unexpectedNull("note", "Note", reader)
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
    // If the key appears twice, the last value wins; for input {"Other":1} note stays null and
    // missingProperty is thrown.
    return RespondClarificationRequest(
        note = note ?: throw Util.missingProperty("note", "Note", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RespondClarificationRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Note")
    stringAdapter.toJson(writer, value_.note)
    writer.endObject()
  }
}
