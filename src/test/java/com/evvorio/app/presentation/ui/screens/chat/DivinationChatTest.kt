/*
 * Runs the follow-up chat through divinationChatContent against standIn.server's divination
 * stream. Before each test, setUp logs in and gives the shadow ConnectivityManager an
 * internet-capable active network. It also stores a CombinedChatContext under SESSION, which
 * tearDown removes afterwards. Each test first adjusts server.divination, then calls send. send
 * composes the graph, waits for 合参问答, types the question and taps 问.
 */
package com.evvorio.app.presentation.ui.screens.chat

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.StandInRule
import com.evvorio.app.data.ChatSessionStore
import com.evvorio.app.data.CombinedChatContext
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.divinationChatContent
import com.evvorio.app.presentation.ui.navigation.sessionIdArgument
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.stubs.divination
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** The follow-up chat through its navigation content, streaming from the stand-in started in-process. */
@RunWith(AndroidJUnit4::class)
class DivinationChatTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    /**
     * A getter, so each use reads standIn.server after the rule has started it.
     */
    private val server get() = standIn.server

    @Before
    fun setUp() {
        standIn.login("chat")
        // Online, as the automatic retry requires.
        val cm = standIn.context.getSystemService(ConnectivityManager::class.java)!!
        // Robolectric shadows are used because the app checks the active network's capabilities
        // before an automatic retry.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        ChatSessionStore.put(
            SESSION,
            CombinedChatContext(
                question = "今年适合跳槽换工作吗",
                category = "事业",
                summary = mapOf("overallLevel" to "吉", "usefulGod" to "木", "agreement" to "相合"),
            ),
        )
    }

    @After
    fun tearDown() {
        ChatSessionStore.remove(SESSION)
    }

    @Test
    fun stopEndsAStream() {
        // A 400 ms gap between chunks leaves time to tap 停 while the answer is still streaming.
        server.divination.chunkDelayMillis = 400
        send("具体哪个月动最好？")
        // 第1问 appears with the first streamed output, so the stream is open when 停 is tapped.
        composeRule.waitForText("第1问")

        composeRule.onNodeWithText("停").performClick()
        // substring false matches only the bare 问 button, not 第1问, so this waits for the send
        // button to return.
        composeRule.waitForText("问", substring = false)
        // A real two-second sleep lets any chunks still in flight arrive. The absence of 仅供参详 then
        // shows the stream stopped before its ending.
        Thread.sleep(2_000)
        composeRule.waitForIdle()
        assertTrue(composeRule.onAllNodes(hasText("仅供参详", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aFailedStreamRetries() {
        // Only the next stream fails, and the server counts this number down as failures happen.
        server.divination.failNextStreams.set(1)
        send("具体哪个月动最好？")

        composeRule.waitForText("网络不稳，正在重连…")
        // The first back-off (800 ms) is a delay on the main looper, whose clock Robolectric holds still.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        composeRule.waitForText("第1问")
        composeRule.waitForText("仅供参详")
        // The counter at 0 shows the failure was consumed, so the later answer came from the
        // retry.
        assertEquals(0, server.divination.failNextStreams.get())
        // The retry leaves exactly one session recorded on the server.
        assertEquals(1, server.divination.sessions.size)
    }

    private fun send(text: String) {
        show()
        composeRule.waitForText("合参问答")
        composeRule.onNode(hasSetTextAction()).performTextInput(text)
        composeRule.onNodeWithText("问").performClick()
    }

    /** Opens the chat of [SESSION] from a first destination, as the result screens do. */
    private fun show() {
        composeRule.setContent {
            InkWashTheme {
                val navController = rememberNavController()
                NavHost(navController = navController, startDestination = "start") {
                    composable("start") {
                        Text("起卦")
                        // Navigating once from the start destination puts the chat above it on the
                        // back stack, as a result screen does.
                        LaunchedEffect(Unit) { navController.navigate(Screen.DivinationChat.createRoute(SESSION)) }
                    }
                    composable(
                        Screen.DivinationChat.route,
                        arguments = listOf(navArgument("sessionId", sessionIdArgument())),
                    ) { divinationChatContent(navController) }
                }
            }
        }
    }

    /**
     * Defaults to substring matching, with a 15-second limit.
     */
    private fun ComposeContentTestRule.waitForText(text: String, substring: Boolean = true) =
        waitUntil(15_000) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    private companion object {
        /**
         * setUp, show and tearDown all use this one id, so the stored context is the one the chat
         * route opens.
         */
        const val SESSION = "c0ffee00-0000-4000-8000-000000000001"
    }
}
