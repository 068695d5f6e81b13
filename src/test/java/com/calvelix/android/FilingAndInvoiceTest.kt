package com.calvelix.android

import android.content.Intent
import android.os.Environment
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Jobs 13 and 14: the filing workflow, and the invoice and its payment. */
class FilingAndInvoiceTest : AppTest() {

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
        compose.onAllNodesWithText("Clarification needed").assertCountEquals(2)
        compose.onNodeWithText("Action with: Customer").assertExists()
        compose.onNodeWithText("2026-11-10").assertExists()
        answer("POST /api/customer/clear-action", """{"success":true}""")
        click("Dismiss alert")
        waitForText("Action dismissed.")
        assertEquals("{}", awaitRequest("POST /api/customer/clear-action").body)
    }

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

    @Test fun theFiledReturnIsSavedAndHandedToAViewer() {
        openFiling("""{"workflowStage":"Filed","filingStatus":"Filed"}""")
        answer("GET /api/customer/itr-pdf", "%PDF-1.4 test")
        click("Download filed ITR (PDF)")
        waitForText("PDF saved to ", substring = true)
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertTrue(view.data.toString(), view.data.toString().startsWith("content://com.calvelix.android.fileprovider/"))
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
        compose.onNodeWithText("₹5,900.00").assertExists()
        compose.onNodeWithText("Partially paid").assertExists()
        click("Pay online")
        waitForText("Online payment is unavailable", substring = true)
        awaitRequest("POST /api/customer/payment/create-order")
        compose.onNodeWithText("I've paid").assertExists()
    }
}
