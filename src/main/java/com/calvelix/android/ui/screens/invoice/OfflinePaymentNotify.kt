/*
 * Reports an offline payment by its mode, reference and paid date. It passes the outcome to
 * onResult as a success flag paired with the server message or the failure text.
 */
package com.calvelix.android.ui.screens.invoice

import androidx.compose.runtime.MutableState

import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.InvoiceDto
import com.calvelix.android.data.network.dto.PaymentConfigDto

/** Notify an offline payment, report the result and reload the invoice on success. */
internal suspend fun offlinePaymentNotify(
    app: ITRApp, mode: String, ref: String, paidOn: String,
    onResult: (Pair<Boolean, String>) -> Unit,
    invoice: MutableState<InvoiceDto?>, error: MutableState<String?>,
    payConfig: MutableState<PaymentConfigDto?>,
) {
    val repo = app.customerRepo
    val msg = when (val r = repo.notifyOfflinePayment(mode, ref, paidOn)) {
        is ApiResult.Success -> true to r.value
        is ApiResult.Failure -> false to r.message
    }
    onResult(msg)
    // onResult runs before the reload. A failed notification leaves the invoice, error and
    // payConfig states untouched.
    if (msg.first) reloadInvoice(app, invoice, error, payConfig)
}
