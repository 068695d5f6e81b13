/*
 * Models an invoice record read from JSON, with every field optional so a partial or empty payload
 * still parses.
 */
package com.calvelix.android.data.network.dto

import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter at build time, and any key absent from the JSON keeps its Kotlin
 * default, so an empty object gives hasInvoice false and every other field null.
 */
@JsonClass(generateAdapter = true)
data class InvoiceDto(
    val hasInvoice: Boolean = false,
    val invoiceNumber: String? = null,
    val customerName: String? = null,
    val pan: String? = null,
    val state: String? = null,
    val assessmentYear: String? = null,
    val basicValue: Double? = null,
    val isInterState: Boolean? = null,
    val gstRate: Double? = null,
    val cgstAmount: Double? = null,
    val sgstAmount: Double? = null,
    val igstAmount: Double? = null,
    val billAmount: Double? = null,
    val amountReceived: Double? = null,
    val balancePending: Double? = null,
    val paymentStatus: String? = null,
    val paymentMode: String? = null,
    val receiptDate: String? = null,
    val paymentRemarks: String? = null,
    val sacCode: String? = null,
    val createdAt: String? = null,
    val workflowStage: String? = null
)
