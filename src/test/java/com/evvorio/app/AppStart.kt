/*
 * Runs the app end to end against the stub server and saves one PNG of the whole window for each
 * bottom tab. The test owns the stub only when it starts it. In that case, it sets the API and
 * MQTT system properties before the activity launches, because AppConfig reads them from there.
 * The finally block then stops the stub whether or not the screenshots succeed. Screenshots
 * overwrite earlier files of the same name.
 */
package com.evvorio.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.evvorio.app.data.AppConfig
import com.evvorio.app.data.ConsentManager
import com.evvorio.app.presentation.MainActivity
import com.evvorio.stubs.StubServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (`mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`):
 * starts the stand-in server on this machine (unless `-Devvorio.api.base=` names another server),
 * launches MainActivity under Robolectric, visits the three tabs and writes a screenshot of each
 * to target/screenshots/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // An API base that is already set, for example from the command line, means no stub is
        // started and `server` stays null. Port 0 lets the stub take free ports for both HTTP and
        // MQTT.
        val server = if (System.getProperty(AppConfig.API_BASE_PROPERTY) == null) {
            StubServer.start(port = 0, mqttPort = 0).also {
                System.setProperty(AppConfig.API_BASE_PROPERTY, it.url)
                System.setProperty(AppConfig.MQTT_BROKER_PROPERTY, it.mqttUrl)
            }
        } else null
        // The path is relative to the working directory. `mkdirs` is harmless when the folder
        // already exists.
        val out = File("target/screenshots").apply { mkdirs() }
        try {
            // Consent is recorded before launch, so the privacy dialog that a fresh install shows
            // does not cover the tabs.
            ConsentManager.setAgreed(RuntimeEnvironment.getApplication())
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                for ((tab, name) in listOf("首页" to "home", "问卦" to "divination", "我的" to "profile")) {
                    compose.onNodeWithContentDescription(tab).performClick()
                    // Waiting for idle lets the tab's recomposition settle before the window is
                    // drawn.
                    compose.waitForIdle()
                    scenario.onActivity { activity ->
                        val view = activity.window.decorView
                        // The bitmap takes the decor view's measured size, so it covers the whole
                        // window, including system bars.
                        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                        view.draw(Canvas(bitmap))
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    }
                }
            }
            println("Screenshots in ${out.absolutePath}")
        } finally {
            // This stops only a stub that this test started.
            server?.stop()
        }
    }
}
