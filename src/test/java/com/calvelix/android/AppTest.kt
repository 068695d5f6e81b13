package com.calvelix.android

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Base of the app tests: a MockWebServer answers the API by "METHOD /path" (404 for anything not
 * set), the stored base URL points at it, and [launch] starts MainActivity as the launcher would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    // A standard test dispatcher resumes effects on the main thread, as the app's own dispatcher
    // does; the default unconfined one would go on on OkHttp's thread after each call.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    val server = MockWebServer()
    private val routes = ConcurrentHashMap<String, MockResponse>()
    val app: ITRApp get() = ApplicationProvider.getApplicationContext()

    @Before fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                routes["${request.method} ${request.path}"]
                    ?: MockResponse().setResponseCode(404).setBody("""{"message":"No route"}""")
        }
        server.start()
        runBlocking {
            app.prefs.clearUser()
            app.prefs.setBaseUrl(server.url("/api/").toString())
        }
    }

    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun stop() {
        // The closed activity's leftover delayed work (a text cursor's blink) runs out here, so
        // the rule's last wait for idle ends.
        compose.mainClock.autoAdvance = false
        scenario?.close()
        compose.mainClock.advanceTimeBy(5_000)
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idle()
        server.shutdown()
    }

    fun answer(route: String, json: String, code: Int = 200, vararg headers: String) {
        routes[route] = MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
            .setBody(json).apply { headers.forEach { addHeader(it) } }
    }

    fun signedIn(name: String = "Asha Rao", email: String = "asha@example.com") {
        answer("GET /api/auth/me", """{"id":7,"name":"$name","email":"$email","role":"Customer"}""")
    }

    fun signedOut() = answer("GET /api/auth/me", """{"message":"Not signed in"}""", 401)

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { keep(it) }

    fun keep(started: ActivityScenario<MainActivity>) { scenario = started }

    fun closeActivity() = scenario?.close()

    /** A cold start: the activity closed, then started again from the launcher. */
    fun relaunch(): ActivityScenario<MainActivity> {
        closeActivity()
        return launch()
    }

    fun runBlockingPrefs(block: suspend com.calvelix.android.data.AppPrefs.() -> Unit) = runBlocking { app.prefs.block() }

    fun waitForText(text: String, substring: Boolean = false) = try {
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        throw AssertionError("'$text' not shown; requests ${requests().map { it.line }}; screen:\n" +
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.joinToString(" | "), e)
    }

    fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    /** Runs the control's click action, which also reaches a control scrolled out of view. */
    fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)

    /** Scrolls the node into view where it sits in a scrolling column. */
    fun SemanticsNodeInteraction.scrolledTo() = apply { runCatching { performScrollTo() } }

    /** A request the server has seen: "METHOD /path", its body and its Cookie header. */
    data class Seen(val line: String, val body: String, val cookie: String?)

    private val seen = mutableListOf<Seen>()

    fun requests(): List<Seen> {
        generateSequence { server.takeRequest(0, TimeUnit.MILLISECONDS) }
            .forEach { seen += Seen("${it.method} ${it.path}", it.body.readUtf8(), it.getHeader("Cookie")) }
        return seen
    }

    /** Waits until a request "METHOD /path" has been seen, and returns the latest such. */
    fun awaitRequest(line: String): Seen {
        compose.waitUntil(10_000) { requests().any { it.line == line } }
        return requests().last { it.line == line }
    }


    fun home() {
        answer("GET /api/customer/notifications", """{"notifications":[],"unreadCount":0}""")
        answer("GET /api/customer/filing-status", """{"workflowStage":"DataEntry"}""")
    }

    fun signInAtLogin(password: String = "asha1234") {
        waitForText("Forgot password?")
        type("Email or PAN", "asha@example.com")
        type("Password", password)
        click("Sign in")
    }
}
