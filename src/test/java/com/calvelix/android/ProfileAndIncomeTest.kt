/*
 * Drives the profile and income screens through the running app, with canned server replies and
 * checks on the JSON each action sends. Each test sets its replies, launches, waits for the
 * greeting, navigates by tapping text, acts, then waits for the server's or app's message before
 * reading the recorded request. The request is read only after the on-screen message appears, so
 * the app has already finished the call.
 */
package com.calvelix.android

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The profile, and income entries and submission. */
class ProfileAndIncomeTest : AppTest() {

    /**
     * Loads the profile, edits the name and the IFSC code, saves, and checks which fields go out
     * in the update.
     */
    @Test fun profileShowsIdentityAndSavesEditedDetails() {
        signedIn(); home()
        answer("GET /api/customer/profile", """{"id":7,"pan":"ABCPR1234K","email":"asha@example.com","fullName":"Asha Rao",
            "mobile":"9876543210","assessmentYear":"2025-26","itrFormType":"ITR-1","filingStatus":"Not filed","gender":"F"}""")
        answer("PUT /api/customer/profile", """{"success":true,"message":"Profile updated."}""")
        launch()
        waitForText("Hi, Asha Rao")
        click("Profile")
        waitForText("ABCPR1234K")
        compose.onNodeWithText("2025-26").assertExists()
        compose.onNodeWithText("Asha Rao").performTextReplacement("Asha R Rao")
        // The IFSC is typed in lower case so that the upper-casing can be checked in the request
        // body.
        compose.onNodeWithText("IFSC").performTextReplacement("sbin0000123")
        click("Save changes")
        waitForText("Profile updated.")
        val body = awaitRequest("PUT /api/customer/profile").body
        // Gender was never touched, so its "F" must come from the loaded profile. The IFSC
        // "sbin0000123" must arrive as "SBIN0000123". No AadhaarNumber key may be sent at all.
        assertTrue(body, body.contains("\"FullName\":\"Asha R Rao\"") && body.contains("\"Gender\":\"F\"") &&
            body.contains("\"IfscCode\":\"SBIN0000123\"") && !body.contains("AadhaarNumber"))
    }

    /**
     * Covers three things: listing loaded salary entries and the section headings, refusing a save
     * with no employer name, and deleting an entry after a confirmation.
     */
    @Test fun incomeAddsWithRequiredCheckAndDeletesEntries() {
        signedIn(); home()
        answer("GET /api/customer/income", """{"salary":[{"id":101.0,"employerName":"Acme","grossSalary":1250000.0}],
            "deductions":{"ded80C":150000.0},"taxPaid":{}}""")
        answer("POST /api/customer/income/salary", """{"success":true,"id":106}""")
        answer("DELETE /api/customer/income/salary/101", """{"success":true}""")
        launch()
        waitForText("Hi, Asha Rao")
        click("Income")
        waitForText("Acme")
        listOf("Salary", "House property", "Business / profession", "Capital gains", "Other income", "Exempted income")
            .forEach { compose.onNodeWithText(it).assertExists() }
        // The loaded deduction ded80C of 150000.0 is shown in the same form the reply gave it,
        // decimal included.
        compose.onNodeWithText("150000.0").assertExists()
        click("Add salary entry")
        waitForText("Add salary")
        // Saving the empty form must show the required-field message rather than send a request.
        click("Save")
        waitForText("Employer name is required.")
        type("Employer name *", "New Co")
        type("Gross salary *", "500000")
        click("Save")
        waitForText("Salary entry added.")
        // Only the two typed fields are sent. The text "500000" goes out as the number 500000.0.
        assertEquals("""{"EmployerName":"New Co","GrossSalary":500000.0}""", awaitRequest("POST /api/customer/income/salary").body)

        // Acme, id 101, is the only loaded entry, so the first Delete icon is its icon. The
        // following click on "Delete" answers the confirmation.
        compose.onAllNodesWithContentDescription("Delete")[0].performClick()
        click("Delete")
        waitForText("Salary entry removed.")
        awaitRequest("DELETE /api/customer/income/salary/101")
    }

    /**
     * Editing goes to the same POST endpoint as adding; the entry's id in the body is what marks
     * it as an edit.
     */
    @Test fun incomeEditsAnEntryAndSubmitsForReview() {
        signedIn(); home()
        answer("GET /api/customer/income", """{"salary":[{"id":101.0,"employerName":"Acme","grossSalary":1250000.0}],"taxPaid":{}}""")
        answer("POST /api/customer/income/salary", """{"success":true,"id":101}""")
        answer("POST /api/customer/submit", """{"success":true,"message":"Submitted for review."}""")
        launch()
        waitForText("Hi, Asha Rao")
        click("Income")
        waitForText("Acme")
        compose.onAllNodesWithContentDescription("Edit")[0].performClick()
        waitForText("Edit salary")
        compose.onNodeWithText("Employer name *").performTextReplacement("Acme Ltd")
        click("Save")
        waitForText("Salary entry updated.")
        val edit = awaitRequest("POST /api/customer/income/salary").body
        // The id keeps the form 101.0 from the loaded reply, and the renamed employer replaces
        // "Acme".
        assertTrue(edit, edit.contains("\"Id\":101.0") && edit.contains("\"EmployerName\":\"Acme Ltd\""))

        click("Submit for review")
        waitForText("Submitted for review.")
        // Submitting sends nothing but the accepted declaration.
        assertEquals("""{"DeclarationAccepted":true}""", awaitRequest("POST /api/customer/submit").body)
    }
}
