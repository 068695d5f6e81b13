/*
 * Covers the filing screen's workflow stages and the invoice screen's payment paths. openFiling
 * signs in, stubs an empty notification list and the given filing-status JSON, then taps Filing.
 * answer overwrites a route, so a test can make a call fail and then succeed, or change what a
 * reload returns, partway through. The last two tests call the dialogs' helpers directly with
 * mutable states standing in for dialog state, as the note above them explains.
 */
package com.calvelix.android

import android.content.Intent
import android.os.Environment
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.compose.runtime.mutableStateOf
import com.calvelix.android.data.network.dto.FilingStatusDto
import com.calvelix.android.data.network.dto.InvoiceDto
import com.calvelix.android.ui.screens.filing.respondClarification
import com.calvelix.android.ui.screens.invoice.offlinePaymentNotify
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The filing workflow, and the invoice and its payment. */
class FilingAndInvoiceTest : AppTest() {

    /**
     * The timeline heading is the signal that the filing screen has loaded the stubbed status.
     */
    private fun openFiling(status: String) {
        signedIn()
        answer("GET /api/customer/notifications", """{"notifications":[],"unreadCount":0}""")
        answer("GET /api/customer/filing-status", status)
        launch()
        waitForText("Hi, Asha Rao")
        click("Filing")
        waitForText("Workflow timeline")
    }

    @Test fun clarificationStageIsShownAndTheAlertDismissed() {
        openFiling("""{"workflowStage":"ClarificationFromCustomer","actionRequired":true,"actionMessage":"Confirm the sale date.",
            "pendingActionFrom":"Customer","submittedAt":"2026-11-10","submissionStatus":"Submitted"}""")
        // The label is expected in exactly two places for this stage.
        compose.onAllNodesWithText("Clarification needed").assertCountEquals(2)
        compose.onNodeWithText("Action with: Customer").assertExists()
        compose.onNodeWithText("2026-11-10").assertExists()
        answer("POST /api/customer/clear-action", """{"success":true}""")
        click("Dismiss alert")
        waitForText("Action dismissed.")
        // Dismissing posts an empty JSON object.
        assertEquals("{}", awaitRequest("POST /api/customer/clear-action").body)
    }

    /**
     * The first approval gets a 400, and the dialog must stay open because "Approve" is clicked
     * again without reopening it. Overwriting both routes then makes the retry succeed and the
     * reload that follows show the next stage.
     */
    @Test fun approvalSubmitsForFilingAndAWrongStageShowsTheFailure() {
        openFiling("""{"workflowStage":"AwaitingCustomerSignoff"}""")
        compose.onAllNodesWithText("Awaiting your approval").assertCountEquals(2)
        answer("POST /api/customer/submit-for-filing", """{"message":"Not possible at this stage."}""", 400)
        click("Approve & submit for filing")
        click("Approve")
        waitForText("Approval failed")
        answer("POST /api/customer/submit-for-filing", """{"success":true,"message":"Approved. Your CA will file the return."}""")
        answer("GET /api/customer/filing-status", """{"workflowStage":"AwaitingPayment"}""")
        click("Approve")
        waitForText("Approved. Your CA will file the return.")
        waitForText("Awaiting payment")
        assertEquals("""{"DeclarationAccepted":true}""", awaitRequest("POST /api/customer/submit-for-filing").body)
    }

    /**
     * The served bytes are saved to a file, then an ACTION_VIEW intent for a PDF is started with a
     * content URI from the app's file provider.
     */
    @Test fun theFiledReturnIsSavedAndHandedToAViewer() {
        openFiling("""{"workflowStage":"Filed","filingStatus":"Filed"}""")
        answer("GET /api/customer/itr-pdf", "%PDF-1.4 test")
        click("Download filed ITR (PDF)")
        waitForText("PDF saved to ", substring = true)
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertTrue(view.data.toString(), view.data.toString().startsWith("content://com.calvelix.android.fileprovider/"))
        // Falls back to internal files when external storage is absent. The URI's last segment is
        // taken as the file name in that directory, and the file must hold exactly the served
        // bytes.
        val dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: app.filesDir
        assertEquals("%PDF-1.4 test", File(dir, view.data!!.lastPathSegment!!).readText())
    }

    @Test fun invoiceShowsGstAndOnlinePaymentReportsItIsUnavailable() {
        signedIn()
        answer("GET /api/customer/notifications", """{"notifications":[],"unreadCount":0}""")
        answer("GET /api/customer/filing-status", """{"workflowStage":"AwaitingPayment"}""")
        answer("GET /api/customer/invoice", """{"hasInvoice":true,"invoiceNumber":"INV-31","basicValue":5000.0,"isInterState":false,
            "cgstAmount":450.0,"sgstAmount":450.0,"billAmount":5900.0,"amountReceived":1000.0,"balancePending":4900.0,"paymentStatus":"Partially paid"}""")
        answer("GET /api/customer/payment/config", """{"enabled":true,"keyId":"k"}""")
        answer("POST /api/customer/payment/create-order", """{"success":true,"orderId":"order_1","amount":490000}""")
        launch()
        waitForText("Hi, Asha Rao")
        click("Invoice")
        waitForText("Invoice INV-31")
        // billAmount 5900.0 is expected formatted with a rupee sign, a thousands separator and two
        // decimals.
        compose.onNodeWithText("₹5,900.00").assertExists()
        compose.onNodeWithText("Partially paid").assertExists()
        click("Pay online")
        waitForText("Online payment is unavailable", substring = true)
        // The POST must still reach the server even though the unavailable message is shown.
        awaitRequest("POST /api/customer/payment/create-order")
        compose.onNodeWithText("I've paid").assertExists()
    }

    /*
     * The reply and offline-payment dialogs focus their text field; under Robolectric a focused
     * field in a dialog window relayouts every frame and Compose never idles. Their Send and Notify
     * buttons run these helpers, which are driven here as the buttons drive them.
     */

    @Test fun theClarificationReplyIsSentThenTheDialogClosesAndTheStatusReloads() = runBlocking {
        answer("POST /api/customer/respond-clarification", """{"success":true,"message":"Your response has been sent."}""")
        answer("GET /api/customer/filing-status", """{"workflowStage":"AwaitingEmployeeReview"}""")
        val note = mutableStateOf("Sold on 15 Jan"); val open = mutableStateOf(true); val sending = mutableStateOf(true)
        val statusMsg = mutableStateOf<String?>(null); val status = mutableStateOf<FilingStatusDto?>(null)
        // Runs on the test thread inside runBlocking, with no composition. The assertion reads the
        // states the helper wrote: the server's message, the note cleared, the dialog closed,
        // sending reset and the status reloaded.
        respondClarification(app, note, statusMsg, open, mutableStateOf(false), status, mutableStateOf(null), sending)
        assertEquals("""{"Note":"Sold on 15 Jan"}""", awaitRequest("POST /api/customer/respond-clarification").body)
        assertEquals(listOf("Your response has been sent.", "", false, false, "AwaitingEmployeeReview"),
            listOf(statusMsg.value, note.value, open.value, sending.value, status.value?.workflowStage))
    }

    /**
     * Empty reference first: the server replies 400, the callback gets false with a fixed text
     * instead of the server's message, and the invoice is not reloaded.
     */
    @Test fun anOfflinePaymentIsReportedAndTheInvoiceReloadedOnlyOnSuccess() = runBlocking {
        answer("POST /api/customer/notify-payment", """{"message":"Reference missing."}""", 400)
        val invoice = mutableStateOf<InvoiceDto?>(null)
        var result: Pair<Boolean, String>? = null
        offlinePaymentNotify(app, "UPI", "", "2026-12-01", { result = it }, invoice, mutableStateOf(null), mutableStateOf(null))
        assertEquals(false to "Could not record the notification", result)
        assertEquals(null, invoice.value)

        answer("POST /api/customer/notify-payment", """{"success":true,"message":"Your CA has been notified."}""")
        answer("GET /api/customer/invoice", """{"hasInvoice":true,"paymentStatus":"Awaiting confirmation"}""")
        answer("GET /api/customer/payment/config", """{"enabled":false}""")
        // On success the callback gets the server's message, and the invoice state is refilled
        // from GET invoice.
        offlinePaymentNotify(app, "UPI", "UTR123", "2026-12-01", { result = it }, invoice, mutableStateOf(null), mutableStateOf(null))
        assertEquals(true to "Your CA has been notified.", result)
        assertEquals("Awaiting confirmation", invoice.value?.paymentStatus)
        // awaitRequest returns the latest matching request, so this body is the second, successful
        // call.
        assertEquals("""{"Mode":"UPI","Reference":"UTR123","PaidOn":"2026-12-01"}""", awaitRequest("POST /api/customer/notify-payment").body)
    }
}
