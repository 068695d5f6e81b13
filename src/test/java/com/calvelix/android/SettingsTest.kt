/*
 * Changes the API base URL in settings, checks that it is stored with a trailing slash, and proves
 * the next login request goes to the new path. The test also checks the About card's texts.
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

/** The API base URL and the About card. */
class SettingsTest : AppTest() {
    /**
     * The field opens with the current base URL, so the wait on that URL shows the settings screen
     * has loaded.
     */
    @Test fun settingsStoresTheUrlWithASlashForTheNextRequestAndShowsAbout() {
        signedOut()
        answer("POST /api/v2/auth/login", """{"success":false,"message":"Reached v2"}""")
        launch()
        waitForText("Forgot password?")
        compose.onNodeWithContentDescription("Settings").performClick()
        waitForText(server.url("/api/").toString())
        compose.onNodeWithText("Version 1.0").assertExists()
        compose.onNodeWithText("MSCS Tax Compliance Services").assertExists()
        // The new URL, ".../api/v2", is entered without a trailing slash.
        compose.onNodeWithText(server.url("/api/").toString()).performTextReplacement(server.url("/api/v2").toString())
        click("Save")
        waitForText("Saved. The new URL will be used for the next request.")
        // The stored value gains the slash: ".../api/v2/".
        runBlockingPrefs { assertEquals(server.url("/api/v2/").toString(), currentBaseUrl()) }
        compose.onNodeWithContentDescription("Back").performClick()
        signInAtLogin()
        // "Reached v2" comes only from the reply set for /api/v2/auth/login, so the login really
        // went to the new URL.
        waitForText("Reached v2")
    }
}
