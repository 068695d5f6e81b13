package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonClass

/** Response of `customer/profile`; every key may be absent. */
@JsonClass(generateAdapter = true)
data class CustomerProfileDto(
    val id: Int? = null,
    val pan: String? = null,
    val fullName: String? = null,
    val aadhaarNumber: String? = null,
    val dateOfBirth: String? = null,
    val gender: String? = null,
    val mobile: String? = null,
    val alternateMobile: String? = null,
    val email: String? = null,
    val residentialAddress: String? = null,
    val city: String? = null,
    val state: String? = null,
    val pinCode: String? = null,
    val residentialStatus: String? = null,
    val itrFormType: String? = null,
    val assessmentYear: String? = null,
    val bankName: String? = null,
    val accountNumber: String? = null,
    val ifscCode: String? = null,
    val accountType: String? = null,
    val itPortalUserId: String? = null,
    val itPortalPassword: String? = null,
    val itPortalOtpMobile: String? = null,
    val eFilingPin: String? = null,
    val filingStatus: String? = null,
    val submissionStatus: String? = null,
    val submittedAt: String? = null,
)
