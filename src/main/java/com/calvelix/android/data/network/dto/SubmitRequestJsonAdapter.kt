/*
 * Maps a SubmitRequest to and from a JSON object with one required boolean under
 * "DeclarationAccepted". The reader walks the object, decodes the matching key through Moshi's
 * Boolean adapter, and discards any unknown keys. The writer emits only that key. A null or
 * missing value fails with an exception, so a decoded request never carries a default value that
 * the input did not contain.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SubmitRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SubmitRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("DeclarationAccepted")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "declarationAccepted")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("SubmitRequest").append(')') }

  override fun fromJson(reader: JsonReader): SubmitRequest {
    // A nullable Boolean lets the code tell an absent key apart from an explicit false, which is
    // accepted.
    var declarationAccepted: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          declarationAccepted = booleanAdapter.fromJson(reader)
          // JSON null triggers unexpectedNull; only true or false pass.
          if (declarationAccepted == null) {
            throw Util.unexpectedNull("declarationAccepted", "DeclarationAccepted", reader)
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
    // For example, {"DeclarationAccepted":false} returns false, while {"Foo":true} skips Foo and
    // then throws missingProperty.
    return SubmitRequest(
        declarationAccepted = declarationAccepted ?: throw
            Util.missingProperty("declarationAccepted", "DeclarationAccepted", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SubmitRequest?) {
    // A null request cannot be written directly; it needs the nullSafe wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("DeclarationAccepted")
    booleanAdapter.toJson(writer, value_.declarationAccepted)
    writer.endObject()
  }
}
