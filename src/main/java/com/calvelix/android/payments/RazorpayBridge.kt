package com.calvelix.android.payments

import android.app.Activity
import com.calvelix.android.data.network.dto.PaymentOrderDto
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Payment bridge. Payment results are published as [PaymentEvent]s through [emitSuccess] /
 * [emitError] and can be observed via [events].
 *
 * [launch] does not run an online checkout: it immediately emits an error event telling the
 * user online payment is unavailable.
 */
object RazorpayBridge {

    sealed class PaymentEvent {
        data class Success(val orderId: String, val paymentId: String, val signature: String) : PaymentEvent()
        data class Error(val code: Int, val message: String?) : PaymentEvent()
    }

    /**
     * replay = 1 hands the last event to a collector that subscribes later, so an old result can
     * be seen again. tryEmit never suspends; once the five buffered slots fill behind a slow
     * collector, new events are dropped.
     */
    private val _events = MutableSharedFlow<PaymentEvent>(replay = 1, extraBufferCapacity = 4)
    val events: SharedFlow<PaymentEvent> = _events.asSharedFlow()

    fun emitSuccess(orderId: String?, paymentId: String?, signature: String?) {
        // A null or blank field is reported as error -1 instead, so Success always holds three
        // non-blank values.
        if (orderId.isNullOrBlank() || paymentId.isNullOrBlank() || signature.isNullOrBlank()) {
            emitError(-1, "Missing payment fields from payment callback.")
            return
        }
        _events.tryEmit(PaymentEvent.Success(orderId, paymentId, signature))
    }

    fun emitError(code: Int, message: String?) {
        _events.tryEmit(PaymentEvent.Error(code, message))
    }

    /**
     * Online payment is not supported, so this emits an error event telling the user to fall
     * back to an offline payment method.
     */
    fun launch(activity: Activity, order: PaymentOrderDto) {
        emitError(
            code = -1,
            message = "Online payment is unavailable in this version. " +
                "Please use an offline payment method and tap \"I've paid\" to notify us."
        )
    }
}
