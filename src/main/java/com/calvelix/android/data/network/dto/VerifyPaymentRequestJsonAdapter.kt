/*
 * Converts VerifyPaymentRequest to and from a JSON object with three required string keys.
 * fromJson reads the keys in any order and skips unknown ones. It fails with a JsonDataException
 * if any of the three is null or missing. toJson writes all three in a fixed order.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class VerifyPaymentRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VerifyPaymentRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("razorpay_order_id",
        "razorpay_payment_id", "razorpay_signature")

    /**
     * A single String adapter is shared by all three properties. It still returns null for a JSON
     * null value, which is why each branch checks the result.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "razorpayOrderId")

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("VerifyPaymentRequest").append(')')
        }

    override fun fromJson(reader: JsonReader): VerifyPaymentRequest {
        // Locals start null so that, after the loop, null means the key never appeared; a key sent
        // as JSON null has already thrown inside the loop.
        var razorpayOrderId: String? = null
        var razorpayPaymentId: String? = null
        var razorpaySignature: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    razorpayOrderId = stringAdapter.fromJson(reader)
                    if (razorpayOrderId == null) {
                        // Fails at the null value itself, and the message names both the Kotlin
                        // property and the JSON key.
                        throw Util.unexpectedNull("razorpayOrderId", "razorpay_order_id", reader)
                    }
                }
                1 -> {
                    razorpayPaymentId = stringAdapter.fromJson(reader)
                    if (razorpayPaymentId == null) {
                        throw Util.unexpectedNull("razorpayPaymentId", "razorpay_payment_id",
                                reader)
                    }
                }
                2 -> {
                    razorpaySignature = stringAdapter.fromJson(reader)
                    if (razorpaySignature == null) {
                        throw Util.unexpectedNull("razorpaySignature", "razorpay_signature", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are dropped together with their values, so extra fields from
                    // the server are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each ?: throws missingProperty for an absent key. The checks run in parameter order, so
        // if all three keys are missing, the error names razorpayOrderId.
        return VerifyPaymentRequest(
            razorpayOrderId = razorpayOrderId ?: throw Util.missingProperty("razorpayOrderId",
                    "razorpay_order_id", reader),
            razorpayPaymentId = razorpayPaymentId ?: throw Util.missingProperty("razorpayPaymentId",
                    "razorpay_payment_id", reader),
            razorpaySignature = razorpaySignature ?: throw Util.missingProperty("razorpaySignature",
                    "razorpay_signature", reader)
        )
    }

    /**
     * Rejects a null request; writing null requires wrapping this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: VerifyPaymentRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes the three keys in a fixed order; the values are never null here because the
        // properties are non-null.
        writer.beginObject()
        writer.name("razorpay_order_id")
        stringAdapter.toJson(writer, value_.razorpayOrderId)
        writer.name("razorpay_payment_id")
        stringAdapter.toJson(writer, value_.razorpayPaymentId)
        writer.name("razorpay_signature")
        stringAdapter.toJson(writer, value_.razorpaySignature)
        writer.endObject()
    }
}
