/*
 * Reads and writes PaymentOrderDto as a flat JSON object with nine keys. fromJson walks the object
 * once and matches each key to its position in options. It stores the value and clears that
 * position's bit in a mask. When every key was seen, it calls the constructor directly; otherwise
 * it passes the mask to Kotlin's default-argument constructor, which is found by reflection once
 * and cached in constructorRef. toJson writes the same nine keys in the same order, so the option
 * order, the when branch numbers and the mask bits must stay aligned.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [PaymentOrderDto].
 */
class PaymentOrderDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PaymentOrderDto>() {

    /**
     * The index selectName returns is the position here, so index 3 is amount and clears bit 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success", "message", "orderId", "amount",
        "currency", "keyId", "customerName", "email", "mobile"
    )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, kotlin.collections.emptySet(), "success")

    /**
     * One string adapter serves all eight string fields, and a JSON null passes through as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, kotlin.collections.emptySet(), "message")

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, kotlin.collections.emptySet(), "amount")

    @Volatile
    private var constructorRef: Constructor<PaymentOrderDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(PaymentOrderDto)"

    override fun fromJson(reader: JsonReader): PaymentOrderDto {
        var success = false
        var message: String? = null
        var orderId: String? = null
        var amount: Long? = null
        var currency: String? = null
        var keyId: String? = null
        var customerName: String? = null
        var email: String? = null
        var mobile: String? = null
        // A cleared bit marks a property read from JSON; set bits take the constructor default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped together with their values, so extra fields are
            // ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for success is rejected with an exception instead of
                    // falling back to false.
                    success = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("success", "success", reader)
                    mask = mask and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    // A null here still clears bit 1, so the field counts as read; the stored
                    // value equals the default of null anyway.
                    message = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    orderId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    amount = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    keyId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    customerName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFBF.toInt()
                }
                7 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    mobile = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFEFF.toInt()
                }
            }
        }
        reader.endObject()
        // With all nine properties read, bits 0 through 8 are cleared from 0xFFFFFFFF, which
        // leaves 0xFFFFFE00, so no default is needed.
        if (mask == 0xFFFFFE00.toInt()) {
            return PaymentOrderDto(
                success = success,
                message = message,
                orderId = orderId,
                amount = amount,
                currency = currency,
                keyId = keyId,
                customerName = customerName,
                email = email,
                mobile = mobile
            )
        } else {
            // For example, if only success and orderId appear, the mask ends as 0xFFFFFFFA (bits 0
            // and 2 cleared), and the other seven fields take their defaults. The lookup lists the
            // nine property types, then Int for the mask and the marker class, matching Kotlin's
            // synthetic default-argument constructor.
            val local = constructorRef ?: PaymentOrderDto::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                Long::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // The final null fills the marker parameter, and for each set bit the constructor
            // discards the passed local and applies the declared default.
            return local.newInstance(
                success, message, orderId, amount, currency,
                keyId, customerName, email, mobile, mask, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PaymentOrderDto?) {
        // A null DTO is refused; callers that want null output need the nullSafe wrapper.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Every field is handed to the writer, nulls included, and the writer's serializeNulls
        // setting decides whether null keys appear in the output.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("orderId")
        nullableStringAdapter.toJson(writer, value_.orderId)
        writer.name("amount")
        nullableLongAdapter.toJson(writer, value_.amount)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.name("keyId")
        nullableStringAdapter.toJson(writer, value_.keyId)
        writer.name("customerName")
        nullableStringAdapter.toJson(writer, value_.customerName)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("mobile")
        nullableStringAdapter.toJson(writer, value_.mobile)
        writer.endObject()
    }
}
