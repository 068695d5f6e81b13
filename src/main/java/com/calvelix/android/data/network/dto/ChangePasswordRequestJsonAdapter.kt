/*
 * Converts ChangePasswordRequest values to and from JSON objects with the keys UserId,
 * CurrentPassword and NewPassword. fromJson matches each key against options and reads its value
 * with the Int or String adapter into a local. It builds the request only after the object is
 * closed, so all three keys must be present and non-null. toJson writes the three keys in a fixed
 * order.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChangePasswordRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChangePasswordRequest>() {
  /**
   * The position of a name in this list is the index selectName returns, so reordering these names
   * means reordering the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("UserId", "CurrentPassword",
      "NewPassword")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "userId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "currentPassword")

  /**
   * The capacity 43 equals the length of the returned text: 21 + 21 + 1 characters.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ChangePasswordRequest").append(')') }

  override fun fromJson(reader: JsonReader): ChangePasswordRequest {
    var userId: Int? = null
    var currentPassword: String? = null
    var newPassword: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null result for any key fails at once with unexpectedNull. A repeated key overwrites
        // the earlier value, so the last one wins.
        0 -> userId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "UserId",
            reader)
        1 -> currentPassword = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "currentPassword", "CurrentPassword", reader)
        2 -> newPassword = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("newPassword",
            "NewPassword", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, which fails here with missingProperty. For
    // example, {"UserId":5} fails on currentPassword, because the arguments are checked in order.
    return ChangePasswordRequest(
        userId = userId ?: throw Util.missingProperty("userId", "UserId", reader),
        currentPassword = currentPassword ?: throw Util.missingProperty("currentPassword",
            "CurrentPassword", reader),
        newPassword = newPassword ?: throw Util.missingProperty("newPassword", "NewPassword",
            reader)
    )
  }

  /**
   * Each property is written through its own adapter without any null check, because none of the
   * three can be null.
   */
  override fun toJson(writer: JsonWriter, value_: ChangePasswordRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("UserId")
    intAdapter.toJson(writer, value_.userId)
    writer.name("CurrentPassword")
    stringAdapter.toJson(writer, value_.currentPassword)
    writer.name("NewPassword")
    stringAdapter.toJson(writer, value_.newPassword)
    writer.endObject()
  }
}
