/*
 * Carries the fields of a profile update as a request body that Moshi turns into JSON, with each
 * property written under the capitalised key in its @Json name rather than its Kotlin name. Every
 * field is nullable and defaults to null, so a caller can build the request with only the fields
 * it sets.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true has Moshi's code generator build the adapter at compile time, so the
 * Kotlin properties can be renamed without changing the JSON keys.
 */
@JsonClass(generateAdapter = true)
data class UpdateProfileRequest(
    @Json(name = "FullName") val fullName: String? = null,
    @Json(name = "AadhaarNumber") val aadhaarNumber: String? = null,
    @Json(name = "DateOfBirth") val dateOfBirth: String? = null,
    @Json(name = "Gender") val gender: String? = null,
    @Json(name = "Mobile") val mobile: String? = null,
    @Json(name = "AlternateMobile") val alternateMobile: String? = null,
    @Json(name = "ResidentialAddress") val residentialAddress: String? = null,
    @Json(name = "City") val city: String? = null,
    @Json(name = "State") val state: String? = null,
    @Json(name = "PinCode") val pinCode: String? = null,
    @Json(name = "ResidentialStatus") val residentialStatus: String? = null,
    @Json(name = "ItrFormType") val itrFormType: String? = null,
    @Json(name = "BankName") val bankName: String? = null,
    @Json(name = "AccountNumber") val accountNumber: String? = null,
    @Json(name = "IfscCode") val ifscCode: String? = null,
    @Json(name = "AccountType") val accountType: String? = null,
    @Json(name = "ItPortalUserId") val itPortalUserId: String? = null,
    @Json(name = "ItPortalPassword") val itPortalPassword: String? = null,
    @Json(name = "ItPortalOtpMobile") val itPortalOtpMobile: String? = null,
    @Json(name = "EFilingPin") val eFilingPin: String? = null
)
