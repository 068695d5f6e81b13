/*
 * Drives the Security tile's password form through the real activity against the mock server. One
 * test checks that a valid change sends the current and new passwords together with the user id
 * from the auth/me reply. The other walks the form's local checks one at a time and confirms that
 * none of them sends a request.
 */
package com.calvelix.android

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.calvelix.android.data.network.NetworkModule
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Changing the password from the Security tile, and its checks. */
class ChangePasswordTest : AppTest() {
    /**
     * signedIn answers auth/me with id 7, and the expected body carries UserId 7. That ties the
     * request's id to that reply and not to anything typed.
     */
    @Test fun changePasswordFromTheSecurityTileUsesTheIdFromAuthMe() {
        signedIn(); home()
        answer("POST /api/auth/change-password", """{"success":true,"message":"Password updated."}""")
        launch()
        waitForText("Hi, Asha Rao")
        click("Security")
        waitForText("Update your password")
        type("Current password", "asha1234")
        type("New password", "AshaNew2026")
        type("Confirm new password", "AshaNew2026")
        click("Update password")
        waitForText("Password updated.")
        assertEquals("""{"UserId":7,"CurrentPassword":"asha1234","NewPassword":"AshaNew2026"}""",
            awaitRequest("POST /api/auth/change-password").body)
    }

    /**
     * Each correction clears one check and exposes the next: mismatch first, then a length under
     * 8, then a new password equal to the current one.
     */
    @Test fun changePasswordChecksRunInOrderAndSendNothing() {
        signedIn(); home()
        launch()
        waitForText("Hi, Asha Rao")
        click("Security")
        waitForText("Update your password")
        type("Current password", "samesame1")
        type("New password", "abc")
        type("Confirm new password", "abd")
        click("Update password")
        waitForText("Passwords do not match.")
        // Replacement rather than type, because performTextInput would append to the text already
        // in the field.
        compose.onNodeWithText("Confirm new password").performTextReplacement("abc")
        click("Update password")
        waitForText("New password must be at least 8 characters.")
        compose.onNodeWithText("New password").performTextReplacement("samesame1")
        compose.onNodeWithText("Confirm new password").performTextReplacement("samesame1")
        click("Update password")
        waitForText("New password must be different from the current password.")
        // requests() drains everything the server received, so the absence of the POST shows that
        // none of the three failures reached the network.
        assertTrue(requests().none { it.line == "POST /api/auth/change-password" })
    }
}
