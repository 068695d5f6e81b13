/*
 * Launches the real app the way a launcher would, under Robolectric. It optionally points the app
 * at an API given on the command line, waits for the splash to go, then prints every on-screen
 * text and saves a PNG of the window.
 */
package com.calvelix.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Launch example, not part of the test run: `mvn -B -q test -Dtest=RunApp -Dapi.url=http://127.0.0.1:8080/api/`
 * starts MainActivity from its launcher intent against that API, waits for the first screen after
 * the splash, prints its texts and writes target/run-app.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    /**
     * The empty compose rule hosts no content of its own. It attaches to the activity that
     * ActivityScenario starts, and the StandardTestDispatcher drives its coroutines.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    @Test fun run() {
        val app = ApplicationProvider.getApplicationContext<ITRApp>()
        // Without -Dapi.url the stored base URL is left as it is.
        System.getProperty("api.url")?.let { runBlocking { app.prefs.setBaseUrl(it) } }
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        ActivityScenario.launch<MainActivity>(launcher).use { scenario ->
            compose.waitUntil(20_000) {
                compose.onAllNodesWithText("TAX COMPLIANCE SERVICES").fetchSemanticsNodes().isEmpty()
            }
            compose.waitForIdle()
            // Text nodes are read from the unmerged tree, so a child's text is not folded into its
            // parent. A node's Text value is a list, hence the flatMap.
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println("  | $it") }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap matches the decor view's laid-out size. The NATIVE graphics mode lets
                // the draw produce real pixels.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/run-app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: target/run-app.png (${bitmap.width}x${bitmap.height})")
            }
            compose.mainClock.autoAdvance = false
        }
    }
}
