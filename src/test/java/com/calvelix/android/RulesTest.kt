/*
 * Tests the rules beneath the screens against a MockWebServer, without driving any UI. The covered
 * rules are the register form check, how repository replies map to ApiResult, the cookie store's
 * persistence, and the alert check's markers. Each test uses the application's own repositories
 * and preferences. Before each test, the saved user is cleared and the base URL is pointed at the
 * mock server.
 */
package com.calvelix.android

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.PersistentCookieJar
import com.calvelix.android.ui.screens.register.RegisterState
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the screens rest on: form checks, error mapping, the cookie store and the alert markers. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app: ITRApp = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()

    @Before fun start() {
        server.start()
        // The base URL ends in "/api/", so repository calls reach the mock server under that path.
        runBlocking { app.prefs.clearUser(); app.prefs.setBaseUrl(server.url("/api/").toString()) }
    }

    @After fun stop() = server.shutdown()

    /**
     * MockWebServer serves queued replies in order, so each reply answers the next request made.
     */
    private fun reply(code: Int, body: String) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    @Test fun registerNeedsEveryFieldATenCharacterPanAndMobileAndASixCharacterPassword() {
        val full = RegisterState("Tom", "tom@example.com", "ABCDE1234F", "9876543210", "secret")
        assertTrue(full.canSubmit)
        // A name of just a space counts as empty.
        assertFalse(full.copy(fullName = " ").canSubmit)
        assertFalse(full.copy(pan = "ABCDE1234").canSubmit)
        assertFalse(full.copy(mobile = "987654321").canSubmit)
        assertFalse(full.copy(password = "secre").canSubmit)
        assertFalse(full.copy(loading = true).canSubmit)
    }

    /**
     * A 200 reply with success false gives the server's message with code 200. A 401 ignores the
     * body's message and gives "Login failed". A me reply without success gives "Not signed in". A
     * forgot reply with no message falls back to a fixed sentence.
     */
    @Test fun authRepliesMapToTheServersMessageOrAFixedText() = runBlocking {
        reply(200, """{"success":false,"message":"Invalid email/PAN or password."}""")
        assertEquals(ApiResult.Failure("Invalid email/PAN or password.", 200), app.authRepo.login("a", "b"))
        reply(401, """{"message":"not read"}""")
        assertEquals(ApiResult.Failure("Login failed", 401), app.authRepo.login("a", "b"))
        reply(200, """{"id":3,"name":"X"}""")
        assertEquals(ApiResult.Failure("Not signed in", 200), app.authRepo.me())
        reply(200, """{"success":true}""")
        assertEquals(ApiResult.Success("If an account exists, a reset link has been sent."), app.authRepo.forgotPassword("x"))
    }

    /**
     * A 400 reads a nested error.message. A 500 falls back to a fixed text even when the body has
     * a message. The id 42.0 becomes the Int 42. A success given as the string "true" counts as a
     * failure.
     */
    @Test fun customerRepliesMapErrorBodiesIdsAndNetworkFailures() = runBlocking {
        reply(400, """{"error":{"message":"Invalid PAN"}}""")
        assertEquals(ApiResult.Failure("Invalid PAN", 400), app.customerRepo.profile())
        reply(500, """{"message":"ignored"}""")
        assertEquals(ApiResult.Failure("Could not load income", 500), app.customerRepo.income())
        reply(200, """{"success":true,"id":42.0}""")
        assertEquals(ApiResult.Success(42), app.customerRepo.saveIncomeEntry("salary", mapOf("A" to 1)))
        reply(200, """{"success":"true","id":42}""")
        assertEquals(ApiResult.Failure("Save failed", 200), app.customerRepo.saveIncomeEntry("salary", emptyMap()))
        reply(404, """{"message":"The ITR PDF is available once your return has been filed."}""")
        assertEquals("The ITR PDF is available once your return has been filed.",
            (app.customerRepo.downloadItrPdf() as ApiResult.Failure).message)
        // With the server stopped there is no HTTP status, so the Failure carries only the
        // connection message.
        server.shutdown()
        assertEquals(ApiResult.Failure("Could not connect to server."), app.customerRepo.notifications())
    }

    /**
     * The cookie with Max-Age survives a new jar built from storage. The plain session cookie is
     * held only by the jar that received it. A Max-Age=0 cookie removes the stored one.
     */
    @Test fun onlyPersistentCookiesSurviveARestartAndAnExpiredOneDeletes() {
        val url = "https://portal.example/api/".toHttpUrl()
        val jar = PersistentCookieJar(app)
        jar.saveFromResponse(url, listOf(
            Cookie.parse(url, "keep=1; Path=/; Max-Age=3600")!!, Cookie.parse(url, "session=2; Path=/")!!))
        assertEquals(setOf("keep", "session"), jar.loadForRequest(url).map { it.name }.toSet())
        assertEquals(listOf("keep"), PersistentCookieJar(app).loadForRequest(url).map { it.name })
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "keep=; Path=/; Max-Age=0")!!))
        assertEquals(emptyList<Cookie>(), PersistentCookieJar(app).loadForRequest(url))
    }

    /**
     * Two replies are queued: a list holding notification 9, then a 500. After the second request
     * fails, nothing is posted, the seen id stays at 5 rather than moving to 9, and the action
     * marker stays empty.
     */
    @Test fun aFailedAlertCheckPostsNothingAndKeepsTheMarkers() = runBlocking {
        app.prefs.setLastSeenNotificationId(5)
        reply(200, """{"notifications":[{"Id":9,"Title":"New"}],"unreadCount":1}""")
        reply(500, "")
        AlertCheck.run(app, app)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(0, shadowOf(manager).allNotifications.size)
        assertEquals(5, app.prefs.lastSeenNotificationId())
        assertEquals("", app.prefs.lastSeenActionAt())
    }
}
