/*
 * Tests the session across logout and across a process restart. Both tests sign in through the
 * login screen with a reply that sets a cookie with a Max-Age, then check which cookie later
 * requests carry.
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

/** Logging out, and staying signed in across a restart. */
class SessionTest : AppTest() {
    @Test fun logoutEndsTheSessionAndAColdStartLandsOnLogin() {
        signedIn(); home()
        answer("POST /api/auth/logout", """{"success":true}""")
        // Max-Age=3600 makes ITRSession a persistent cookie, which the cookie jar keeps in
        // storage.
        answer("POST /api/auth/login", """{"success":true}""", 200, "Set-Cookie: ITRSession=abc; Path=/; Max-Age=3600")
        signedOut()
        launch()
        signInAtLogin()
        signedIn()
        waitForText("Hi, Asha Rao")
        compose.onNodeWithContentDescription("Logout").performClick()
        waitForText("Forgot password?")
        // The logout request still carries the cookie set at login.
        assertEquals("ITRSession=abc", awaitRequest("POST /api/auth/logout").cookie)
        // Logging out clears the stored user name.
        runBlockingPrefs { assertNull(userName.first()) }

        signedOut()
        relaunch()
        waitForText("Forgot password?")
        // After the restart the auth/me check carries no cookie, so logout removed the stored one.
        assertNull(requests().last { it.line == "GET /api/auth/me" }.cookie)
    }

    @Test fun aPersistentSessionCookieKeepsTheCustomerSignedInAcrossARestart() {
        signedOut()
        answer("POST /api/auth/login", """{"success":true}""", 200, "Set-Cookie: ITRSession=abc; Path=/; Max-Age=3600")
        launch()
        home()
        signInAtLogin()
        signedIn()
        waitForText("Hi, Asha Rao")

        closeActivity()
        NetworkModule.init(app)  // a new process: the cookie jar is read back from storage
        relaunch()
        waitForText("Hi, Asha Rao")
        // The cookie read back from storage is sent on the first auth/me check after the restart.
        assertEquals("ITRSession=abc", requests().last { it.line == "GET /api/auth/me" }.cookie)
    }
}
