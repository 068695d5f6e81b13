package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonClass

/** IncomeBundle + Deductions + TaxPaid + employeeData. */
@JsonClass(generateAdapter = true)
data class IncomeBundleDto(
    val salary: List<Map<String, Any?>>? = null,
    val property: List<Map<String, Any?>>? = null,
    val business: List<Map<String, Any?>>? = null,
    val capGain: List<Map<String, Any?>>? = null,
    val other: List<Map<String, Any?>>? = null,
    val exempted: List<Map<String, Any?>>? = null,
    val deductions: Map<String, Any?>? = null,
    val taxPaid: Map<String, Any?>? = null,
    val employeeData: Map<String, Any?>? = null
)
