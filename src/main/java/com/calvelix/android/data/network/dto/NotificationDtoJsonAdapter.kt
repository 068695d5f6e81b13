/*
 * Converts NotificationDto objects to and from JSON, mapping PascalCase keys such as Id and
 * CreatedAt, plus the camel-case isRead, onto the Kotlin properties. fromJson matches each key
 * against the options table, stores its value and clears that key's bit in a mask. When the object
 * closes, a fully cleared low byte means every key arrived and the primary constructor is called.
 * Otherwise a cached reflective constructor fills in the declared defaults for the missing keys.
 * toJson writes all eight keys back under the same names.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

// Code written according to Moshi's code generator.
class NotificationDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NotificationDto>() {
  /**
   * The order defines the indexes 0 to 7 used by the when branches and must stay aligned with
   * them; names are matched exactly, including case.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Id", "Type", "Title", "Message",
      "isRead", "CreatedBy", "CreatedAt", "ReadAt")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "type")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isRead")

  @Volatile
  private var constructorRef: Constructor<NotificationDto>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("NotificationDto").append(')')
  }

  override fun fromJson(reader: JsonReader): NotificationDto {
    var id: Int? = null
    var type: String? = null
    var title: String? = null
    var message_: String? = null
    var isRead: Boolean? = false
    var createdBy: String? = null
    var createdAt: String? = null
    var readAt: String? = null
    // Bits 0 to 7 map to Id through ReadAt. A payload with only Id, Title and isRead clears bits
    // 0, 2 and 4, leaving 0xffffffea, so the defaults constructor sets type, message, createdBy,
    // createdAt and readAt to null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
      0 -> {
            id = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffe.toInt()
      }
      1 -> {
            type = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffd.toInt()
      }
      2 -> {
            title = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffb.toInt()
      }
      3 -> {
            message_ = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffff7.toInt()
      }
      4 -> {
            // isRead is the only non-nullable property; a JSON null here throws instead of falling
            // back to false.
            isRead = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isRead",
                "isRead", reader)

            mask0 = mask0 and 0xffffffef.toInt()
      }
      5 -> {
            createdBy = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffdf.toInt()
      }
      6 -> {
            createdAt = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffbf.toInt()
      }
      7 -> {
            readAt = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffff7f.toInt()
      }
      -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
      }
      }
    }
    reader.endObject()
    // 0xffffff00 has its low eight bits clear, which happens only when all eight keys were read;
    // isRead then holds a read value, so the unwrap holds.
    if (mask0 == 0xffffff00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return NotificationDto(
          id = id,
          type = type,
          title = title,
          message = message_,
          isRead = isRead!!,
          createdBy = createdBy,
          createdAt = createdAt,
          readAt = readAt
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<NotificationDto> =
          this.constructorRef ?:
          NotificationDto::class.java.getDeclaredConstructor(Integer::class.java, String::class.java,
          String::class.java, String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Kept so later partial payloads reuse the constructor instead of looking it up again.
        this.constructorRef = it
      }
      // Call the construct with the default values.
      return localConstructor.newInstance(
          id,
          type,
          title,
          message_,
          isRead,
          createdBy,
          createdAt,
          readAt,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: NotificationDto?) {
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

    // After the null check above, all eight names are emitted in the options order, reusing the
    // adapters that fromJson reads with.
    writer.beginObject()
    writer.name("Id")
    nullableIntAdapter.toJson(writer, value.id)
    writer.name("Type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("Title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("Message")
    nullableStringAdapter.toJson(writer, value.message)
    writer.name("isRead")
    booleanAdapter.toJson(writer, value.isRead)
    writer.name("CreatedBy")
    nullableStringAdapter.toJson(writer, value.createdBy)
    writer.name("CreatedAt")
    nullableStringAdapter.toJson(writer, value.createdAt)
    writer.name("ReadAt")
    nullableStringAdapter.toJson(writer, value.readAt)
    writer.endObject()
  }
}
