/*
 * Runs an online invoice payment: it creates an order, passes it to RazorpayBridge to open
 * checkout, waits for the checkout outcome and has the repository verify a success. Every outcome
 * is written into the caller's Compose states as a message plus a kind ("error", "info" or "ok"),
 * and every branch sets paying back to false.
 */
package com.calvelix.android.ui.screens.invoice

import android.app.Activity

import androidx.compose.runtime.MutableState

import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.InvoiceDto
import com.calvelix.android.data.network.dto.PaymentConfigDto
import com.calvelix.android.payments.RazorpayBridge

import kotlinx.coroutines.flow.first

/** Create order → Razorpay Checkout → verify. */
internal suspend fun invoicePaymentFlow(
    app: ITRApp, activity: Activity,
    payMsg: MutableState<String?>, payMsgKind: MutableState<String>,
    invoice: MutableState<InvoiceDto?>, error: MutableState<String?>,
    payConfig: MutableState<PaymentConfigDto?>, paying: MutableState<Boolean>,
) {
    val repo = app.customerRepo
    when (val order = repo.createPaymentOrder()) {
        is ApiResult.Failure -> {
            // An order failure returns before checkout is launched, so no payment event is
            // awaited.
            payMsg.value = order.message; payMsgKind.value = "error"; paying.value = false; return
        }
        is ApiResult.Success -> RazorpayBridge.launch(activity, order.value)
    }
    // first() suspends until the next checkout event and then stops collecting, so each call
    // handles one payment outcome.
    when (val ev = RazorpayBridge.events.first()) {
        is RazorpayBridge.PaymentEvent.Error -> {
            payMsg.value = ev.message ?: "Payment cancelled or failed."; payMsgKind.value = "error"; paying.value = false; return
        }
        is RazorpayBridge.PaymentEvent.Success -> {
            payMsg.value = "Verifying payment…"; payMsgKind.value = "info"
            when (val v = repo.verifyPayment(ev.orderId, ev.paymentId, ev.signature)) {
                is ApiResult.Success -> {
                    payMsg.value = v.value; payMsgKind.value = "ok"
                    // The invoice is reloaded only after the server verifies the payment.
                    reloadInvoice(app, invoice, error, payConfig); paying.value = false
                }
                is ApiResult.Failure -> {
                    // The payment id is shown so that a charge whose verification failed can be
                    // traced. The message warns against retrying because checkout has already
                    // reported success.
                    payMsg.value = v.message + "\nIf your account was charged, contact your CA — do not retry. Payment id: ${ev.paymentId}"
                    payMsgKind.value = "error"; paying.value = false
                }
            }
        }
    }
}
