/*
 * Wraps each customer-facing server endpoint in a suspend call that returns an ApiResult instead
 * of throwing. Every method follows the same path: build the API client from the base URL stored
 * in preferences, make one request, then turn the HTTP response into Success or Failure. Network
 * exceptions map to fixed user-facing messages. The repository keeps no state of its own beyond
 * the injected preferences, so calls can be made in any order, but the server's filing and payment
 * flow decides which of them make sense at a given moment. Failure text comes first from the
 * server where the method reads it, and otherwise from a default per method.
 */
package com.calvelix.android.data.repo

import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.AppPrefs
import com.calvelix.android.data.network.ItrApi
import com.calvelix.android.data.network.NetworkModule
import com.calvelix.android.data.network.dto.CustomerProfileDto
import com.calvelix.android.data.network.dto.FilingStatusDto
import com.calvelix.android.data.network.dto.IncomeBundleDto
import com.calvelix.android.data.network.dto.InvoiceDto
import com.calvelix.android.data.network.dto.NotificationListDto
import com.calvelix.android.data.network.dto.NotifyPaymentRequest
import com.calvelix.android.data.network.dto.PaymentConfigDto
import com.calvelix.android.data.network.dto.PaymentOrderDto
import com.calvelix.android.data.network.dto.RespondClarificationRequest
import com.calvelix.android.data.network.dto.SubmitRequest
import com.calvelix.android.data.network.dto.UpdateProfileRequest
import com.calvelix.android.data.network.dto.VerifyPaymentRequest
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.ResponseBody

/**
 * The CUSTOMER (taxpayer) data layer.
 *
 * Every call builds the API against the base URL currently stored in [AppPrefs] and maps
 * network errors to user-facing [ApiResult.Failure] messages.
 */
class CustomerRepository(private val prefs: AppPrefs) {

    /**
     * Reads currentBaseUrl() on every call rather than once at construction, so after the URL is
     * changed in Settings the next request goes to the new server without rebuilding this
     * repository.
     */
    private suspend fun api() = NetworkModule.api(prefs.currentBaseUrl())

    /** [ItrApi.getProfile] → the customer profile. */
    suspend fun profile(): ApiResult<CustomerProfileDto> = try {
        // The shape used by most load methods: success needs a 2xx status and a non-null body, and
        // body() is read twice because the second read is what the non-null assertion relies on.
        val r = api().getProfile()
        // On failure the server's own "message" from the error body wins over the fixed text, and
        // the HTTP status code travels with the Failure so callers can branch on it (for example
        // 401 versus 500).
        if (r.isSuccessful && r.body() != null) ApiResult.Success(r.body()!!)
        else ApiResult.Failure(parseError(r.errorBody()?.string()) ?: "Could not load profile", r.code())
    } catch (e: UnknownHostException) {
        // DNS lookup failed for the stored host; the text points at Settings because that host
        // comes from the saved base URL. The three specific catches must stay above the general
        // Exception catch, or they would never be reached.
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        // The host resolved but the TCP connection was refused or could not be opened.
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        // The connection or read took longer than the client's timeout.
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        // Any other exception, including a JSON parse error, is reported by its own message. Some
        // exceptions carry no message, so the generic text covers that case.
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.updateProfile] → `{success, message?}`. */
    suspend fun updateProfile(req: UpdateProfileRequest): ApiResult<String> = try {
        // Returns only a message string, because the caller needs a confirmation and not the
        // updated profile.
        val r = api().updateProfile(req)
        val b = r.body()
        // A 2xx reply whose success flag is false still becomes a Failure carrying the server's
        // message. Retrofit gives a null body for non-2xx replies, so those fall back to "Update
        // failed", because the error body is not parsed here.
        if (r.isSuccessful && b != null && b.success) ApiResult.Success(b.message ?: "Profile updated.")
        else ApiResult.Failure(b?.message ?: "Update failed", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.getIncome] → the stored income heads. */
    suspend fun income(): ApiResult<IncomeBundleDto> = try {
        val r = api().getIncome()
        // Unlike profile(), failures here never show the server's message, only the fixed text and
        // the status code.
        if (r.isSuccessful && r.body() != null) ApiResult.Success(r.body()!!)
        else ApiResult.Failure("Could not load income", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.saveIncomeEntry] → `{success, id?, message?}`; returns the row id (0 if absent). */
    suspend fun saveIncomeEntry(entryType: String, body: Map<String, Any?>): ApiResult<Int> = try {
        // entryType is forwarded as given and selects which income head the row belongs to. The
        // body is a loose map so one method can serve every head.
        val r = api().saveIncomeEntry(entryType, body)
        val raw = r.body()
        // The reply is an untyped map, so only a real Boolean true counts: a string "true" or the
        // number 1 in the success field gives a Failure.
        val ok = r.isSuccessful && raw?.get("success") == true
        // Any Number is accepted for id, so 42 and 42.0 both become 42. A missing or non-numeric
        // id yields 0, which the caller cannot tell apart from a real id of 0.
        if (ok) ApiResult.Success(((raw?.get("id") as? Number)?.toInt()) ?: 0)
        else ApiResult.Failure(raw?.get("message") as? String ?: parseError(r.errorBody()?.string()) ?: "Save failed", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.deleteIncomeEntry] → `{success, message?}`. */
    suspend fun deleteIncomeEntry(entryType: String, id: Int): ApiResult<String> = try {
        // Uses the same entryType and id pair that saveIncomeEntry produced, so a row saved with a
        // 0 id can't be targeted here.
        val r = api().deleteIncomeEntry(entryType, id)
        val b = r.body()
        // Same success rule as updateProfile: a 2xx reply and success true are both needed.
        if (r.isSuccessful && b != null && b.success) ApiResult.Success(b.message ?: "Removed.")
        else ApiResult.Failure(b?.message ?: "Delete failed", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.saveDeductions] → `{success, message?}`. */
    suspend fun saveDeductions(body: Map<String, Any?>): ApiResult<String> = try {
        // The deductions map is sent whole; which keys are valid is left to the server.
        val r = api().saveDeductions(body)
        val b = r.body()
        if (r.isSuccessful && b != null && b.success) ApiResult.Success(b.message ?: "Deductions saved.")
        else ApiResult.Failure(b?.message ?: "Save failed", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.saveTaxPaid] → `{success, message?}`. */
    suspend fun saveTaxPaid(body: Map<String, Any?>): ApiResult<String> = try {
        // Same pattern as saveDeductions; only the endpoint and the default messages differ.
        val r = api().saveTaxPaid(body)
        val b = r.body()
        if (r.isSuccessful && b != null && b.success) ApiResult.Success(b.message ?: "Tax-paid record saved.")
        else ApiResult.Failure(b?.message ?: "Save failed", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.getFilingStatus] → the filing status. */
    suspend fun filingStatus(): ApiResult<FilingStatusDto> = try {
        // The status is returned raw; interpreting the stage is up to the caller.
        val r = api().getFilingStatus()
        if (r.isSuccessful && r.body() != null) ApiResult.Success(r.body()!!)
        else ApiResult.Failure("Could not load filing status", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.getInvoice] → the invoice. */
    suspend fun invoice(): ApiResult<InvoiceDto> = try {
        // A failing status code, such as no invoice yet, is passed through unchanged for the
        // caller to interpret.
        val r = api().getInvoice()
        if (r.isSuccessful && r.body() != null) ApiResult.Success(r.body()!!)
        else ApiResult.Failure("Could not load invoice", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.submitForReview] → `{success, message?}`. */
    suspend fun submitForReview(): ApiResult<String> = try {
        // The request always carries the flag true; there is no way to send false through this
        // method.
        val r = api().submitForReview(SubmitRequest(true))
        val b = r.body()
        if (r.isSuccessful && b != null && b.success) ApiResult.Success(b.message ?: "Submitted for review.")
        else ApiResult.Failure(b?.message ?: "Submit failed", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.submitForFiling] → `{success, message?}`. Sends the same [SubmitRequest] as review. */
    suspend fun submitForFiling(): ApiResult<String> = try {
        // The body is identical to the review submission, so only the endpoint tells the server
        // which step is meant.
        val r = api().submitForFiling(SubmitRequest(true))
        val b = r.body()
        if (r.isSuccessful && b != null && b.success) ApiResult.Success(b.message ?: "Approved for filing.")
        else ApiResult.Failure(b?.message ?: "Approval failed", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.respondClarification] → `{success, message?}`. */
    suspend fun respondClarification(note: String): ApiResult<String> = try {
        // The note is wrapped as given, with no trimming or blank check at this layer.
        val r = api().respondClarification(RespondClarificationRequest(note))
        val b = r.body()
        if (r.isSuccessful && b != null && b.success) ApiResult.Success(b.message ?: "Response sent.")
        else ApiResult.Failure(b?.message ?: "Send failed", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.clearAction] (body `{}`); only the HTTP success/failure matters. */
    suspend fun clearAction(): ApiResult<Unit> = try {
        // An empty map is sent so the request has a JSON {} body. The reply body is never read, so
        // any 2xx counts as success, whatever the server puts in it.
        val r = api().clearAction(emptyMap())
        if (r.isSuccessful) ApiResult.Success(Unit)
        else ApiResult.Failure("Clear failed", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.downloadItrPdf] → the raw PDF [ResponseBody]; errors carry the body's `message`. */
    suspend fun downloadItrPdf(): ApiResult<ResponseBody> = try {
        // Returns the stream unread, so the caller takes ownership and must consume and close the
        // ResponseBody.
        val r = api().downloadItrPdf()
        // On failure, string() reads the error body once so parseError can look for the server's
        // message, such as a reason the PDF is not ready.
        if (r.isSuccessful && r.body() != null) ApiResult.Success(r.body()!!)
        else ApiResult.Failure(parseError(r.errorBody()?.string()) ?: "PDF not available", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.getNotifications] → the notification list. */
    suspend fun notifications(): ApiResult<NotificationListDto> = try {
        // Read state per item comes from the server; this method does not change it.
        val r = api().getNotifications()
        if (r.isSuccessful && r.body() != null) ApiResult.Success(r.body()!!)
        else ApiResult.Failure("Could not load notifications", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.markNotificationsRead] (body `{}`) → marks all notifications as read. */
    suspend fun markAllNotificationsRead(): ApiResult<Unit> = try {
        // Like clearAction, it sends {} and judges only by the HTTP status.
        val r = api().markNotificationsRead(emptyMap())
        if (r.isSuccessful) ApiResult.Success(Unit)
        else ApiResult.Failure("Mark read failed", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    // ── Online payment ─────────────────────────────────────────────────────────────────────────

    /** [ItrApi.getPaymentConfig] → whether online payment is available. */
    suspend fun paymentConfig(): ApiResult<PaymentConfigDto> = try {
        // Callers are expected to check this before offering online payment. A load failure here
        // is reported separately from payment being switched off.
        val r = api().getPaymentConfig()
        if (r.isSuccessful && r.body() != null) ApiResult.Success(r.body()!!)
        else ApiResult.Failure("Could not check payment availability", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.createPaymentOrder] with its default body → the payment order. */
    suspend fun createPaymentOrder(): ApiResult<PaymentOrderDto> = try {
        // Returns the whole DTO on success, success flag included, so the caller gets the order
        // details it needs to open the payment screen.
        val r = api().createPaymentOrder()
        val b = r.body()
        // The failure message tries three sources in turn: the parsed body's message (set on a 2xx
        // reply with success false), then the error body's message (non-2xx), then the fixed text.
        if (r.isSuccessful && b != null && b.success) ApiResult.Success(b)
        else ApiResult.Failure(b?.message ?: parseError(r.errorBody()?.string()) ?: "Could not start online payment", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.verifyPayment] → `{success, message?}`. */
    suspend fun verifyPayment(orderId: String, paymentId: String, signature: String): ApiResult<String> = try {
        // The three gateway values go into the request in this order: order id, payment id,
        // signature. Swapping arguments at the call site would make the server-side check fail.
        val r = api().verifyPayment(VerifyPaymentRequest(orderId, paymentId, signature))
        val b = r.body()
        if (r.isSuccessful && b != null && b.success) ApiResult.Success(b.message ?: "Payment received.")
        else ApiResult.Failure(b?.message ?: "Payment could not be verified", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** [ItrApi.notifyOfflinePayment] → `{success, message?}`. */
    suspend fun notifyOfflinePayment(mode: String, reference: String, paidOn: String): ApiResult<String> = try {
        // mode, reference and paidOn are plain strings passed straight through; any date or format
        // check on paidOn happens elsewhere.
        val r = api().notifyOfflinePayment(NotifyPaymentRequest(mode, reference, paidOn))
        val b = r.body()
        if (r.isSuccessful && b != null && b.success) ApiResult.Success(b.message ?: "Your CA has been notified.")
        else ApiResult.Failure(b?.message ?: "Could not record the notification", r.code())
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    /** Pulls the `message` field out of an error-body JSON blob. Returns null if blank or absent. */
    private fun parseError(raw: String?): String? {
        // Null or blank input returns null, so each caller's elvis chain falls through to its own
        // default text.
        if (raw.isNullOrBlank()) return null
        // Finds the first "message":"…" pair anywhere in the text, whether or not it is nested.
        // For {"ok":false,"message":"PAN invalid"} it returns PAN invalid. An empty value "" does
        // not match, because at least one character is required, so it yields null. The value
        // stops at the first double quote.
        return Regex("\"message\"\\s*:\\s*\"([^\"]+)\"").find(raw)?.groupValues?.getOrNull(1)
    }
}
