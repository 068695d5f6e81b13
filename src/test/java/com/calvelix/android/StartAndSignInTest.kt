/*
 * Covers the start of the app, where the splash's auth/me check decides between login and home,
 * and signing in with email or PAN. The sign-in test checks that a failed attempt shows the
 * server's message and that retrying on the same form reaches home.
 */
package com.calvelix.android

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Test

/** The splash asks auth/me; sign in with email or PAN and password. */
class StartAndSignInTest : AppTest() {

    @Test fun withoutSessionSplashLeadsToLogin() {
        signedOut()
        launch()
        waitForText("Forgot password?")
        compose.onNodeWithText("Email or PAN").assertIsDisplayed()
    }

    @Test fun withSessionSplashLeadsToHome() {
        signedIn(); home()
        launch()
        waitForText("Hi, Asha Rao")
    }

    /**
     * The second tap on "Sign in" reuses the fields typed for the first attempt; only the server's
     * reply changes.
     */
    @Test fun signInShowsHomeAndAWrongPasswordShowsTheServersMessage() {
        signedOut()
        answer("POST /api/auth/login", """{"success":false,"message":"Invalid email/PAN or password."}""")
        launch()
        waitForText("Forgot password?")
        type("Email or PAN", " asha@example.com ")
        type("Password", "wrong")
        click("Sign in")
        waitForText("Invalid email/PAN or password.")

        answer("POST /api/auth/login", """{"success":true,"role":"Customer"}""")
        signedIn()
        click("Sign in")
        waitForText("Hi, Asha Rao")
        val login = awaitRequest("POST /api/auth/login").body
        // The spaces typed around the email are trimmed in the body, while the password is sent as
        // typed.
        assertTrue(login, login.contains("\"Email\":\"asha@example.com\"") && login.contains("\"Password\":\"wrong\""))
    }
}
