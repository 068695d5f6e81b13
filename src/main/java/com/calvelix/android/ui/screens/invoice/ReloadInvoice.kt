package com.calvelix.android.ui.screens.invoice

import androidx.compose.runtime.MutableState
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.InvoiceDto
import com.calvelix.android.data.network.dto.PaymentConfigDto

/** Loads the invoice, then whether online payment is offered; a failed config check leaves it as it was. */
internal suspend fun reloadInvoice(
    app: ITRApp,
    invoice: MutableState<InvoiceDto?>,
    error: MutableState<String?>,
    payConfig: MutableState<PaymentConfigDto?>,
) {
    when (val r = app.customerRepo.invoice()) {
        is ApiResult.Success -> { invoice.value = r.value; error.value = null }
        is ApiResult.Failure -> error.value = r.message
    }
    when (val c = app.customerRepo.paymentConfig()) {
        is ApiResult.Success -> payConfig.value = c.value
        is ApiResult.Failure -> {}
    }
}
