/*
 * Converts invoice JSON objects to and from InvoiceDto by reading each known key into a local
 * variable and building the object once the whole object has been read. While reading, fromJson
 * clears one bit of mask0 per key it sees. If every key was present, it calls the normal
 * constructor. Otherwise it uses a reflective constructor that applies the class defaults for the
 * missing properties; that constructor is looked up once and cached in constructorRef. toJson
 * writes all 22 properties back under the same key names.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InvoiceDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InvoiceDto>() {

    /**
     * Filled in on the first fromJson call that finds a key missing, then reused. The field is
     * volatile so other threads see the cached reference.
     */
    @Volatile
    private var constructorRef: Constructor<InvoiceDto>? = null

    /**
     * The position of each name here is the index that selectName returns, so the branches in
     * fromJson depend on this exact order. Inserting or reordering a name would send values into
     * the wrong variables and clear the wrong mask bits.
     */
    private val options = JsonReader.Options.of(
        "hasInvoice", "invoiceNumber", "customerName", "pan",
        "state", "assessmentYear", "basicValue", "isInterState",
        "gstRate", "cgstAmount", "sgstAmount", "igstAmount",
        "billAmount", "amountReceived", "balancePending", "paymentStatus",
        "paymentMode", "receiptDate", "paymentRemarks", "sacCode",
        "createdAt", "workflowStage"
    )

    /**
     * There is one adapter per value type, shared by every property of that type. Only hasInvoice
     * uses the non-null Boolean adapter.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "hasInvoice")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "invoiceNumber")
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "basicValue")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isInterState")

    /**
     * The capacity of 32 matches the length of "GeneratedJsonAdapter(InvoiceDto)" exactly.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("InvoiceDto").append(')')
    }

    /**
     * Keys may arrive in any order. The last occurrence of a repeated key wins, because each
     * branch simply overwrites its variable.
     */
    override fun fromJson(reader: JsonReader): InvoiceDto {
        reader.beginObject()

        // This false is only a placeholder: if the key is absent, its bit stays set and the
        // defaults constructor supplies the class default instead.
        var hasInvoice = false
        var invoiceNumber      : String?  = null
        var customerName       : String?  = null
        var pan                : String?  = null
        var state              : String?  = null
        var assessmentYear     : String?  = null
        var basicValue         : Double?  = null
        var isInterState       : Boolean? = null
        var gstRate            : Double?  = null
        var cgstAmount         : Double?  = null
        var sgstAmount         : Double?  = null
        var igstAmount         : Double?  = null
        var billAmount         : Double?  = null
        var amountReceived     : Double?  = null
        var balancePending     : Double?  = null
        var paymentStatus      : String?  = null
        var paymentMode        : String?  = null
        var receiptDate        : String?  = null
        var paymentRemarks     : String?  = null
        var sacCode            : String?  = null
        var createdAt          : String?  = null
        var workflowStage      : String?  = null
        // One bit per property; a cleared bit means the property was present in the JSON
        var mask0 = -1

        // selectName gives -1 for any key not in options, and that branch skips both the name and
        // its value, so extra server fields are ignored.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0  -> {
                    // hasInvoice is non-nullable, so an explicit JSON null fails here with the
                    // JSON key in the message, rather than later as a missing property.
                    hasInvoice = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("hasInvoice", "hasInvoice", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                // An explicit JSON null still clears the bit. A null that is present therefore
                // overrides any default in InvoiceDto, while an absent key keeps the default.
                1  -> { invoiceNumber     = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x2.inv() }
                2  -> { customerName      = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x4.inv() }
                3  -> { pan               = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x8.inv() }
                4  -> { state             = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x10.inv() }
                5  -> { assessmentYear    = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x20.inv() }
                6  -> { basicValue        = nullableDoubleAdapter.fromJson(reader); mask0 = mask0 and 0x40.inv() }
                7  -> { isInterState      = nullableBooleanAdapter.fromJson(reader); mask0 = mask0 and 0x80.inv() }
                8  -> { gstRate           = nullableDoubleAdapter.fromJson(reader); mask0 = mask0 and 0x100.inv() }
                9  -> { cgstAmount        = nullableDoubleAdapter.fromJson(reader); mask0 = mask0 and 0x200.inv() }
                10 -> { sgstAmount        = nullableDoubleAdapter.fromJson(reader); mask0 = mask0 and 0x400.inv() }
                11 -> { igstAmount        = nullableDoubleAdapter.fromJson(reader); mask0 = mask0 and 0x800.inv() }
                12 -> { billAmount        = nullableDoubleAdapter.fromJson(reader); mask0 = mask0 and 0x1000.inv() }
                13 -> { amountReceived    = nullableDoubleAdapter.fromJson(reader); mask0 = mask0 and 0x2000.inv() }
                14 -> { balancePending    = nullableDoubleAdapter.fromJson(reader); mask0 = mask0 and 0x4000.inv() }
                15 -> { paymentStatus     = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x8000.inv() }
                16 -> { paymentMode       = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x10000.inv() }
                17 -> { receiptDate       = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x20000.inv() }
                18 -> { paymentRemarks    = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x40000.inv() }
                19 -> { sacCode           = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x80000.inv() }
                20 -> { createdAt         = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x100000.inv() }
                21 -> { workflowStage     = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x200000.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }

        // endObject runs before construction, so the reader has consumed the whole object even
        // when construction later throws.
        reader.endObject()

        // Clearing bits 0 through 21 of -1 leaves -(2^22) = -4194304, which means all 22 keys were
        // seen. If, for example, only paymentRemarks was missing, bit 18 stays set and mask0 is
        // -4194304 + 0x40000 = -3932160, which falls through to the defaults path.
        if (mask0 == -4194304) {
            // When every key was seen there are no defaults to apply, so the plain constructor
            // avoids reflection.
            return InvoiceDto(
                hasInvoice     = hasInvoice,
                invoiceNumber  = invoiceNumber,
                customerName   = customerName,
                pan            = pan,
                state          = state,
                assessmentYear = assessmentYear,
                basicValue     = basicValue,
                isInterState   = isInterState,
                gstRate        = gstRate,
                cgstAmount     = cgstAmount,
                sgstAmount     = sgstAmount,
                igstAmount     = igstAmount,
                billAmount     = billAmount,
                amountReceived = amountReceived,
                balancePending = balancePending,
                paymentStatus  = paymentStatus,
                paymentMode    = paymentMode,
                receiptDate    = receiptDate,
                paymentRemarks = paymentRemarks,
                sacCode        = sacCode,
                createdAt      = createdAt,
                workflowStage  = workflowStage,
            )
        }

        // Some properties were absent: go through the synthetic defaults constructor
        val localConstructor: Constructor<InvoiceDto> = this.constructorRef
            ?: InvoiceDto::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Double::class.javaObjectType,
                Boolean::class.javaObjectType,
                Double::class.javaObjectType,
                Double::class.javaObjectType,
                Double::class.javaObjectType,
                Double::class.javaObjectType,
                Double::class.javaObjectType,
                Double::class.javaObjectType,
                Double::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }

        // The arguments follow the parameter order given to getDeclaredConstructor, then the mask,
        // then null for the marker parameter. Each set bit in mask0 makes the synthetic
        // constructor ignore the passed value (a null or false placeholder) and use the declared
        // default for that parameter. The bits above 21 are also set but correspond to no
        // parameter.
        return localConstructor.newInstance(
            hasInvoice,
            invoiceNumber,
            customerName,
            pan,
            state,
            assessmentYear,
            basicValue,
            isInterState,
            gstRate,
            cgstAmount,
            sgstAmount,
            igstAmount,
            billAmount,
            amountReceived,
            balancePending,
            paymentStatus,
            paymentMode,
            receiptDate,
            paymentRemarks,
            sacCode,
            createdAt,
            workflowStage,
            mask0,
            null,
        )
    }

    /**
     * Serialization never omits a property itself. A null field is written through the nullable
     * adapter, and whether its key appears depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: InvoiceDto?) {
        if (value_ == null) {
            // A null invoice is rejected outright; callers that need null support must wrap this
            // adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The key strings are repeated here rather than taken from options, so a renamed key has
        // to be changed in both places to round-trip.
        writer.name("hasInvoice");    booleanAdapter.toJson(writer, value_.hasInvoice)
        writer.name("invoiceNumber"); nullableStringAdapter.toJson(writer, value_.invoiceNumber)
        writer.name("customerName");  nullableStringAdapter.toJson(writer, value_.customerName)
        writer.name("pan");           nullableStringAdapter.toJson(writer, value_.pan)
        writer.name("state");         nullableStringAdapter.toJson(writer, value_.state)
        writer.name("assessmentYear");nullableStringAdapter.toJson(writer, value_.assessmentYear)
        writer.name("basicValue");    nullableDoubleAdapter.toJson(writer, value_.basicValue)
        writer.name("isInterState");  nullableBooleanAdapter.toJson(writer, value_.isInterState)
        writer.name("gstRate");       nullableDoubleAdapter.toJson(writer, value_.gstRate)
        writer.name("cgstAmount");    nullableDoubleAdapter.toJson(writer, value_.cgstAmount)
        writer.name("sgstAmount");    nullableDoubleAdapter.toJson(writer, value_.sgstAmount)
        writer.name("igstAmount");    nullableDoubleAdapter.toJson(writer, value_.igstAmount)
        writer.name("billAmount");    nullableDoubleAdapter.toJson(writer, value_.billAmount)
        writer.name("amountReceived");nullableDoubleAdapter.toJson(writer, value_.amountReceived)
        writer.name("balancePending");nullableDoubleAdapter.toJson(writer, value_.balancePending)
        writer.name("paymentStatus"); nullableStringAdapter.toJson(writer, value_.paymentStatus)
        writer.name("paymentMode");   nullableStringAdapter.toJson(writer, value_.paymentMode)
        writer.name("receiptDate");   nullableStringAdapter.toJson(writer, value_.receiptDate)
        writer.name("paymentRemarks");nullableStringAdapter.toJson(writer, value_.paymentRemarks)
        writer.name("sacCode");       nullableStringAdapter.toJson(writer, value_.sacCode)
        writer.name("createdAt");     nullableStringAdapter.toJson(writer, value_.createdAt)
        writer.name("workflowStage"); nullableStringAdapter.toJson(writer, value_.workflowStage)
        // Closes the object opened above. The write order matches the options order, though
        // readers do not depend on it.
        writer.endObject()
    }
}
