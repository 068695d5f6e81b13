/*
 * Converts UpdateProfileRequest objects to and from JSON objects with twenty capitalised keys,
 * from FullName to EFilingPin, each holding a nullable string. fromJson records in a bit mask
 * which keys actually appeared. It then either calls the constructor directly, when all twenty
 * were present, or calls Kotlin's default-argument constructor through reflection so that absent
 * keys take the class's default values. That reflective constructor is looked up once and kept in
 * constructorRef for later calls. toJson always writes all twenty keys, whatever was read.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Uses the Moshi instance only to obtain the string adapter at construction time; no other state
 * depends on it.
 */
public class UpdateProfileRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UpdateProfileRequest>() {
    /**
     * The key order here fixes the index that selectName returns, and index i is tied to bit i of
     * mask0 in fromJson. Inserting or reordering a key therefore means renumbering both the when
     * branches and the mask constants.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("FullName",
        "AadhaarNumber", "DateOfBirth", "Gender", "Mobile", "AlternateMobile",
        "ResidentialAddress", "City", "State", "PinCode", "ResidentialStatus", "ItrFormType",
        "BankName", "AccountNumber", "IfscCode", "AccountType", "ItPortalUserId",
        "ItPortalPassword", "ItPortalOtpMobile", "EFilingPin")

    /**
     * One adapter serves every property because all twenty are String?. It is created once per
     * adapter instance.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "fullName")

    @Volatile
    private var constructorRef: Constructor<UpdateProfileRequest>? = null

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("UpdateProfileRequest").append(')')
        }

    override fun fromJson(reader: JsonReader): UpdateProfileRequest {
        // Every local starts null, so an absent key and a key sent as JSON null look the same
        // here; only mask0 tells them apart.
        var fullName: String? = null
        var aadhaarNumber: String? = null
        var dateOfBirth: String? = null
        var gender: String? = null
        var mobile: String? = null
        var alternateMobile: String? = null
        var residentialAddress: String? = null
        var city: String? = null
        var state: String? = null
        var pinCode: String? = null
        var residentialStatus: String? = null
        var itrFormType: String? = null
        var bankName: String? = null
        var accountNumber: String? = null
        var ifscCode: String? = null
        var accountType: String? = null
        var itPortalUserId: String? = null
        var itPortalPassword: String? = null
        var itPortalOtpMobile: String? = null
        var eFilingPin: String? = null
        // -1 has all 32 bits set; bit i still set means field i has not been seen and should take
        // its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's position in options, or -1 for any name not in the list.
            // Matching is exact, so a lower-case fullName counts as unknown.
            when (reader.selectName(options)) {
                0 -> {
                    fullName = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 0 marks FullName as supplied even if its value was JSON null,
                    // so an explicit null wins over the default. A repeated key overwrites the
                    // earlier value and leaves the bit cleared.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    aadhaarNumber = nullableStringAdapter.fromJson(reader)
                    // Each later branch clears the next bit: 0xfffffffd clears bit 1, 0xfffffffb
                    // clears bit 2, and so on up to 0xfff7ffff, which clears bit 19 for
                    // EFilingPin.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    dateOfBirth = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    gender = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    mobile = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    alternateMobile = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    residentialAddress = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    city = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    state = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    pinCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    residentialStatus = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    itrFormType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    bankName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    accountNumber = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    ifscCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    accountType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    itPortalUserId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    itPortalPassword = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    itPortalOtpMobile = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    eFilingPin = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                -1 -> {
                    // Unknown keys are consumed, name and value alike, so extra fields never fail
                    // the parse and never touch mask0.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Must run before the object is built so that the reader is positioned after this object.
        reader.endObject()
        // When all twenty keys arrived, bits 0 to 19 are clear and only the upper twelve remain,
        // giving 0xfff00000. Every argument is then known, and the plain constructor runs without
        // reflection.
        if (mask0 == 0xfff00000.toInt()) {
            return UpdateProfileRequest(
                fullName = fullName,
                aadhaarNumber = aadhaarNumber,
                dateOfBirth = dateOfBirth,
                gender = gender,
                mobile = mobile,
                alternateMobile = alternateMobile,
                residentialAddress = residentialAddress,
                city = city,
                state = state,
                pinCode = pinCode,
                residentialStatus = residentialStatus,
                itrFormType = itrFormType,
                bankName = bankName,
                accountNumber = accountNumber,
                ifscCode = ifscCode,
                accountType = accountType,
                itPortalUserId = itPortalUserId,
                itPortalPassword = itPortalPassword,
                itPortalOtpMobile = itPortalOtpMobile,
                eFilingPin = eFilingPin
            )
        } else {
            // The lookup lists twenty String parameters, then the int mask and the marker type,
            // matching the extra constructor Kotlin provides for default arguments. If the class's
            // parameter list changes, this lookup throws NoSuchMethodException.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<UpdateProfileRequest> = this.constructorRef ?:
                UpdateProfileRequest::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments keep the same order, and the final null fills the marker slot. Example: a
            // body holding only City and PinCode clears bits 7 and 9, leaving mask0 = 0xfffffd7f.
            // Those two parameters then use the parsed values and the other eighteen take their
            // defaults.
            return localConstructor.newInstance(
                fullName,
                aadhaarNumber,
                dateOfBirth,
                gender,
                mobile,
                alternateMobile,
                residentialAddress,
                city,
                state,
                pinCode,
                residentialStatus,
                itrFormType,
                bankName,
                accountNumber,
                ifscCode,
                accountType,
                itPortalUserId,
                itPortalPassword,
                itPortalOtpMobile,
                eFilingPin,
                mask0,
                null
            )
        }
    }

    /**
     * Throws for a null request rather than writing JSON null; callers that need null must wrap
     * this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: UpdateProfileRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All twenty keys are written every time, in options order. Null properties go through the
        // nullable adapter as JSON null, and the writer's null setting decides whether such a key
        // appears at all.
        writer.beginObject()
        writer.name("FullName")
        nullableStringAdapter.toJson(writer, value_.fullName)
        writer.name("AadhaarNumber")
        nullableStringAdapter.toJson(writer, value_.aadhaarNumber)
        writer.name("DateOfBirth")
        nullableStringAdapter.toJson(writer, value_.dateOfBirth)
        writer.name("Gender")
        nullableStringAdapter.toJson(writer, value_.gender)
        writer.name("Mobile")
        nullableStringAdapter.toJson(writer, value_.mobile)
        writer.name("AlternateMobile")
        nullableStringAdapter.toJson(writer, value_.alternateMobile)
        writer.name("ResidentialAddress")
        nullableStringAdapter.toJson(writer, value_.residentialAddress)
        writer.name("City")
        nullableStringAdapter.toJson(writer, value_.city)
        writer.name("State")
        nullableStringAdapter.toJson(writer, value_.state)
        writer.name("PinCode")
        nullableStringAdapter.toJson(writer, value_.pinCode)
        writer.name("ResidentialStatus")
        nullableStringAdapter.toJson(writer, value_.residentialStatus)
        writer.name("ItrFormType")
        nullableStringAdapter.toJson(writer, value_.itrFormType)
        writer.name("BankName")
        nullableStringAdapter.toJson(writer, value_.bankName)
        writer.name("AccountNumber")
        nullableStringAdapter.toJson(writer, value_.accountNumber)
        writer.name("IfscCode")
        nullableStringAdapter.toJson(writer, value_.ifscCode)
        writer.name("AccountType")
        nullableStringAdapter.toJson(writer, value_.accountType)
        writer.name("ItPortalUserId")
        nullableStringAdapter.toJson(writer, value_.itPortalUserId)
        writer.name("ItPortalPassword")
        nullableStringAdapter.toJson(writer, value_.itPortalPassword)
        writer.name("ItPortalOtpMobile")
        nullableStringAdapter.toJson(writer, value_.itPortalOtpMobile)
        writer.name("EFilingPin")
        nullableStringAdapter.toJson(writer, value_.eFilingPin)
        // fromJson above accepts keys in any order, so this fixed write order is not something the
        // reading side depends on.
        writer.endObject()
    }
}
