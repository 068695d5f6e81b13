/*
 * Walks through registration and the forgotten-password request on the signed-out screens. The
 * tests check both the text the app cleans before sending and the server's message shown back on
 * screen. The registration test also ties the button's enabled state to a complete form.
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

/** Registration and a password reset. */
class RegisterAndForgotTest : AppTest() {
    /**
     * type adds to a field's existing text: the password reads "secre" (5 characters, button
     * disabled) and becomes "secret" after "t" is typed.
     */
    @Test fun registerEnablesOnlyWhenCompleteAndShowsTheServersMessage() {
        signedOut()
        answer("POST /api/auth/register", """{"success":true,"message":"Registration successful. You can sign in now."}""")
        launch()
        waitForText("Forgot password?")
        click("New here? Create an account")
        waitForText("Create account")
        type("Full name", "Tom Paul")
        type("Email", "tom@example.com")
        // The input "zzzpz9999zEXTRA" must go out as "ZZZPZ9999Z": upper-cased and cut to ten
        // characters. The mobile "98-765-43210" must go out as its digits only, "9876543210".
        type("PAN", "zzzpz9999zEXTRA")
        type("Mobile", "98-765-43210")
        type("Password", "secre")
        val button = compose.onNode(hasText("Create account") and hasClickAction())
        button.assertIsNotEnabled()
        type("Password", "t")
        button.assertIsEnabled()
        click("Create account")
        waitForText("Registration successful. You can sign in now.")
        // The exact body fixes both the key names and the order of the fields.
        assertEquals("""{"FullName":"Tom Paul","Email":"tom@example.com","Password":"secret","Pan":"ZZZPZ9999Z","Mobile":"9876543210"}""",
            awaitRequest("POST /api/auth/register").body)
        click("Back to sign in")
        waitForText("Forgot password?")
    }

    @Test fun forgotPasswordShowsTheServersMessage() {
        signedOut()
        answer("POST /api/auth/forgot-password", """{"success":true,"message":"If an account exists, a reset link has been sent."}""")
        launch()
        waitForText("Forgot password?")
        click("Forgot password?")
        // The spaces around the PAN are trimmed before sending. A PAN is still sent under the
        // Email key.
        type("Email or PAN", " ABCPR1234K ")
        click("Send reset link")
        waitForText("If an account exists, a reset link has been sent.")
        assertEquals("""{"Email":"ABCPR1234K"}""", awaitRequest("POST /api/auth/forgot-password").body)
    }
}
