/*
 * Maps CustomerProfileDto to and from a flat JSON object of 27 keys: an id read as a nullable Int
 * and 26 nullable strings. fromJson walks the object once. It stores each recognised value in a
 * local and clears that key's bit in mask0, then builds the DTO after endObject. If every key was
 * seen, it calls the primary constructor directly. Otherwise it uses the reflective defaults
 * constructor cached in constructorRef and passes mask0, so absent keys take the class's defaults.
 * toJson writes all 27 keys in the same order as options.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CustomerProfileDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CustomerProfileDto>() {
  /**
   * selectName returns the index of the matching name in this list. That index picks the branch in
   * fromJson and the bit cleared in mask0, since index n clears bit n. This list, the when
   * branches and the mask constants must therefore stay in step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "pan", "fullName",
      "aadhaarNumber", "dateOfBirth", "gender", "mobile", "alternateMobile", "email",
      "residentialAddress", "city", "state", "pinCode", "residentialStatus", "itrFormType",
      "assessmentYear", "bankName", "accountNumber", "ifscCode", "accountType", "itPortalUserId",
      "itPortalPassword", "itPortalOtpMobile", "eFilingPin", "filingStatus", "submissionStatus",
      "submittedAt")

  /**
   * Int::class.javaObjectType requests the boxed Integer adapter, so id can hold null rather than
   * needing a number.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id")

  /**
   * This single adapter serves all 26 string keys.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "pan")

  /**
   * Holds the defaults constructor once it has been looked up. If two threads race while it is
   * still null, both perform the lookup and both store the result; nothing else is affected.
   */
  @Volatile
  private var constructorRef: Constructor<CustomerProfileDto>? = null

  /**
   * The capacity 40 equals the length of the returned text: 21 + 18 + 1 characters.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("CustomerProfileDto").append(')') }

  override fun fromJson(reader: JsonReader): CustomerProfileDto {
    // Every local starts as null. A local that stays null because its key never appeared is later
    // replaced by the class default, through the mask.
    var id: Int? = null
    var pan: String? = null
    var fullName: String? = null
    var aadhaarNumber: String? = null
    var dateOfBirth: String? = null
    var gender: String? = null
    var mobile: String? = null
    var alternateMobile: String? = null
    var email: String? = null
    var residentialAddress: String? = null
    var city: String? = null
    var state: String? = null
    var pinCode: String? = null
    var residentialStatus: String? = null
    var itrFormType: String? = null
    var assessmentYear: String? = null
    var bankName: String? = null
    var accountNumber: String? = null
    var ifscCode: String? = null
    var accountType: String? = null
    var itPortalUserId: String? = null
    var itPortalPassword: String? = null
    var itPortalOtpMobile: String? = null
    var eFilingPin: String? = null
    var filingStatus: String? = null
    var submissionStatus: String? = null
    var submittedAt: String? = null
    // mask0 starts with all 32 bits set. Bits 0 to 26 each track one key and are cleared when that
    // key is read. Bits 27 to 31 are never touched.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // The bit is cleared even when the value is JSON null. An explicit null therefore
          // replaces the class default, whereas a missing key keeps the default.
          id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          pan = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          fullName = nullableStringAdapter.fromJson(reader)
          // Each constant is all ones except the bit for its index. Here 0xfffffffb leaves bit 2,
          // worth 4, unset, matching fullName at index 2.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          aadhaarNumber = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          dateOfBirth = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          gender = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          mobile = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          alternateMobile = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          residentialAddress = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          city = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          state = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          pinCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          residentialStatus = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          itrFormType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          assessmentYear = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          bankName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          accountNumber = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          ifscCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          accountType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          itPortalUserId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          itPortalPassword = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          itPortalOtpMobile = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          eFilingPin = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          filingStatus = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        25 -> {
          submissionStatus = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfdffffff.toInt()
        }
        26 -> {
          submittedAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfbffffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including a nested object or array, so an unknown
          // key never changes the mask or any local.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With all 27 keys present, bits 0 to 26 are clear and only the top five remain set, giving
    // 0xf8000000. If only id and pan arrive, the mask is 0xfffffffc and the else branch runs.
    if (mask0 == 0xf8000000.toInt()) {
      // Every key was present, so each property receives its parsed value and no default is
      // involved.
      return CustomerProfileDto(
        id = id,
        pan = pan,
        fullName = fullName,
        aadhaarNumber = aadhaarNumber,
        dateOfBirth = dateOfBirth,
        gender = gender,
        mobile = mobile,
        alternateMobile = alternateMobile,
        email = email,
        residentialAddress = residentialAddress,
        city = city,
        state = state,
        pinCode = pinCode,
        residentialStatus = residentialStatus,
        itrFormType = itrFormType,
        assessmentYear = assessmentYear,
        bankName = bankName,
        accountNumber = accountNumber,
        ifscCode = ifscCode,
        accountType = accountType,
        itPortalUserId = itPortalUserId,
        itPortalPassword = itPortalPassword,
        itPortalOtpMobile = itPortalOtpMobile,
        eFilingPin = eFilingPin,
        filingStatus = filingStatus,
        submissionStatus = submissionStatus,
        submittedAt = submittedAt,
      )
    } else {
      // The lookup lists the 27 property types in declaration order, then the Int mask, then the
      // marker type. That is the shape Kotlin gives the constructor that fills in default
      // arguments. Because the result is cached, the lookup normally runs once per adapter.
      val localConstructor: Constructor<CustomerProfileDto> = this.constructorRef ?:
          CustomerProfileDto::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Each set bit in mask0 tells the constructor to ignore the argument passed for that key and
      // use its default instead. The null locals of absent keys are therefore discarded. The
      // trailing null fills the marker slot.
      return localConstructor.newInstance(
          id,
          pan,
          fullName,
          aadhaarNumber,
          dateOfBirth,
          gender,
          mobile,
          alternateMobile,
          email,
          residentialAddress,
          city,
          state,
          pinCode,
          residentialStatus,
          itrFormType,
          assessmentYear,
          bankName,
          accountNumber,
          ifscCode,
          accountType,
          itPortalUserId,
          itPortalPassword,
          itPortalOtpMobile,
          eFilingPin,
          filingStatus,
          submissionStatus,
          submittedAt,
          mask0,
          null,
      )
    }
  }

  /**
   * Unlike fromJson, no mask is involved here. Every property is written whether or not it holds a
   * default, and a null DTO throws instead of producing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: CustomerProfileDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    // id goes through the boxed Int adapter, so a null id is handed over like any other value.
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("pan")
    nullableStringAdapter.toJson(writer, value_.pan)
    writer.name("fullName")
    nullableStringAdapter.toJson(writer, value_.fullName)
    writer.name("aadhaarNumber")
    nullableStringAdapter.toJson(writer, value_.aadhaarNumber)
    writer.name("dateOfBirth")
    nullableStringAdapter.toJson(writer, value_.dateOfBirth)
    writer.name("gender")
    nullableStringAdapter.toJson(writer, value_.gender)
    writer.name("mobile")
    nullableStringAdapter.toJson(writer, value_.mobile)
    writer.name("alternateMobile")
    nullableStringAdapter.toJson(writer, value_.alternateMobile)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("residentialAddress")
    nullableStringAdapter.toJson(writer, value_.residentialAddress)
    writer.name("city")
    nullableStringAdapter.toJson(writer, value_.city)
    writer.name("state")
    nullableStringAdapter.toJson(writer, value_.state)
    writer.name("pinCode")
    nullableStringAdapter.toJson(writer, value_.pinCode)
    writer.name("residentialStatus")
    nullableStringAdapter.toJson(writer, value_.residentialStatus)
    writer.name("itrFormType")
    nullableStringAdapter.toJson(writer, value_.itrFormType)
    writer.name("assessmentYear")
    nullableStringAdapter.toJson(writer, value_.assessmentYear)
    writer.name("bankName")
    nullableStringAdapter.toJson(writer, value_.bankName)
    writer.name("accountNumber")
    nullableStringAdapter.toJson(writer, value_.accountNumber)
    writer.name("ifscCode")
    nullableStringAdapter.toJson(writer, value_.ifscCode)
    writer.name("accountType")
    nullableStringAdapter.toJson(writer, value_.accountType)
    writer.name("itPortalUserId")
    nullableStringAdapter.toJson(writer, value_.itPortalUserId)
    writer.name("itPortalPassword")
    nullableStringAdapter.toJson(writer, value_.itPortalPassword)
    writer.name("itPortalOtpMobile")
    nullableStringAdapter.toJson(writer, value_.itPortalOtpMobile)
    writer.name("eFilingPin")
    nullableStringAdapter.toJson(writer, value_.eFilingPin)
    writer.name("filingStatus")
    nullableStringAdapter.toJson(writer, value_.filingStatus)
    writer.name("submissionStatus")
    nullableStringAdapter.toJson(writer, value_.submissionStatus)
    writer.name("submittedAt")
    // submittedAt is the last key, matching index 26 in options, before the object is closed.
    nullableStringAdapter.toJson(writer, value_.submittedAt)
    writer.endObject()
  }
}
