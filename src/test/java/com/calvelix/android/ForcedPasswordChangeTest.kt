/*
 * Tests a forced password change from start to finish. A login reply with mustChangePassword and
 * userId 5 leads to the set-new-password form. That form's request must carry the id from the
 * login reply, since auth/me is still signed out. A successful change returns to the login screen,
 * and a second sign-in with the new password then reaches home.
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

/** A forced password change. */
class ForcedPasswordChangeTest : AppTest() {
    @Test fun forcedPasswordChangeReturnsToLoginAndTheNewPasswordWorks() {
        signedOut()
        answer("POST /api/auth/login", """{"success":true,"mustChangePassword":true,"userId":5}""")
        answer("POST /api/auth/change-password", """{"success":true,"message":"Password updated."}""")
        launch()
        signInAtLogin("Welcome@123")
        waitForText("Set a new password")
        type("Current password", "Welcome@123")
        type("New password", "NehaNew2026")
        type("Confirm new password", "NehaNew2026")
        click("Update password")
        val change = awaitRequest("POST /api/auth/change-password").body
        // UserId 5 comes from the login reply, because auth/me answers 401 at this point.
        assertEquals("""{"UserId":5,"CurrentPassword":"Welcome@123","NewPassword":"NehaNew2026"}""", change)
        waitForText("Forgot password?")

        // Both routes are switched before the second sign-in: login now gives a normal reply and
        // auth/me reports signed in.
        answer("POST /api/auth/login", """{"success":true,"role":"Customer"}""")
        signedIn(); home()
        signInAtLogin("NehaNew2026")
        waitForText("Hi, Asha Rao")
        // This is the latest login request, so it is the one made with the new password.
        assertTrue(awaitRequest("POST /api/auth/login").body.contains("\"Password\":\"NehaNew2026\""))
    }
}
