/*
 * Runs the home screen, the notification list and system alerts against a customer with one unread
 * notification and a filing action request. The alert test stores a last-seen notification id
 * first. It then checks that each alert is posted once, carries a route extra for its screen, and
 * is not posted again on a later launch. The last test checks that a route delivered while signed
 * out leaves the current screen in place.
 */
package com.calvelix.android

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Home, the notification list, and alerts opened by deep link. */
class HomeAndNotificationsTest : AppTest() {

    /**
     * Id 12 is unread and id 11 is read, with unreadCount 1. The filing status asks the customer
     * for action.
     */
    private fun customerWithNews() {
        signedIn()
        answer("GET /api/customer/notifications", """{"notifications":[
            {"Id":12,"Title":"Documents needed","Message":"Please add your Form 16.","isRead":false,"CreatedAt":"2026-11-05"},
            {"Id":11,"Title":"Welcome","Message":"Enter your income.","isRead":true}],"unreadCount":1}""")
        answer("GET /api/customer/filing-status", """{"workflowStage":"ClarificationFromCustomer","actionRequired":true,
            "actionMessage":"Please confirm the sale date.","actionRequestedAt":"2026-11-12T14:00:00Z"}""")
    }

    @Test fun homeGreetsShowsStageAndOpensEachScreen() {
        customerWithNews()
        answer("GET /api/customer/invoice", """{"hasInvoice":false}""")
        answer("GET /api/customer/payment/config", """{"enabled":false}""")
        launch()
        waitForText("Hi, Asha Rao")
        compose.onNodeWithText("asha@example.com").assertExists()
        waitForText("Please confirm the sale date.")
        compose.onNodeWithText("ClarificationFromCustomer").assertExists()
        // Expects a node reading exactly "1", the value given as unreadCount.
        compose.onNodeWithText("1").assertExists()
        compose.onNodeWithText("Quick actions").assertExists()
        // scrolledTo brings a node lower in the scrolling home column into view before asserting
        // it.
        compose.onNodeWithText("Sample Advisory Partners").scrolledTo().assertExists()
        click("Invoice")
        waitForText("No invoice has been raised yet.")
    }

    @Test fun notificationsListMarksUnreadAndMarksAllRead() {
        customerWithNews()
        answer("POST /api/customer/notifications/read", """{"success":true}""")
        launch()
        waitForText("Hi, Asha Rao")
        compose.onNodeWithContentDescription("Notifications").performClick()
        waitForText("Documents needed")
        compose.onNodeWithText("1 unread").assertExists()
        compose.onNodeWithText("2026-11-05 · Unread").assertExists()
        // The list route is replaced before the click, so the reload after mark-all-read returns
        // unreadCount 0.
        answer("GET /api/customer/notifications", """{"notifications":[
            {"Id":12,"Title":"Documents needed","isRead":true},{"Id":11,"Title":"Welcome","isRead":true}],"unreadCount":0}""")
        compose.onNodeWithContentDescription("Mark all read").performClick()
        assertEquals("{}", awaitRequest("POST /api/customer/notifications/read").body)
        waitForText("0 unread")
    }

    @Test fun newNotificationsAndActionRequestsPostAlertsOnceThatOpenTheirScreens() {
        customerWithNews()
        // With 11 marked as seen, only notification 12 counts as new.
        runBlockingPrefs { setLastSeenNotificationId(11) }
        val system = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val manager = shadowOf(system)
        launch()
        waitForText("Hi, Asha Rao")
        // Exactly two alerts are expected, the new notification and the action request. Each
        // carries a "route" extra naming its screen.
        compose.waitUntil(10_000) { manager.allNotifications.size == 2 }
        val routes = manager.allNotifications.associate {
            it.extras.getString("android.title") to shadowOf(it.contentIntent).savedIntent.getStringExtra("route")
        }
        assertEquals(mapOf("Documents needed" to "notifications", "Action needed on your return" to "filing"), routes)
        val tapFiling = shadowOf(manager.allNotifications.first { it.extras.getString("android.title")!!.startsWith("Action") }
            .contentIntent).savedIntent

        system.cancelAll()
        relaunch()
        waitForText("Hi, Asha Rao")
        awaitRequest("GET /api/customer/filing-status")
        // Waits until the relaunch has fetched the status and gone idle before checking that
        // nothing was posted again.
        compose.waitForIdle()
        assertEquals(0, manager.allNotifications.size)

        answer("GET /api/customer/filing-status", """{"workflowStage":"ClarificationFromCustomer"}""")
        closeActivity()
        // Starts the activity from the alert's own saved intent, as tapping it would.
        ActivityScenario.launch<MainActivity>(tapFiling).also { keep(it) }
        waitForText("Workflow timeline")
    }

    /**
     * The route arrives through onNewIntent while signed out on the register screen, and the form
     * must stay.
     */
    @Test fun anAlertTappedBeforeSignInDoesNotOpenItsScreen() {
        signedOut()
        val scenario = launch()
        waitForText("Forgot password?")
        click("New here? Create an account")
        waitForText("Create account")
        scenario.onActivity {
            InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(it, Intent(it, MainActivity::class.java).putExtra(MainActivity.EXTRA_ROUTE, "filing"))
        }
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("Workflow timeline").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Full name").assertExists()
    }
}
