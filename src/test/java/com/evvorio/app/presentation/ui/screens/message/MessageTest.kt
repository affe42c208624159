/*
 * Tests the message list, message detail and push preference screens against a StubServer started
 * for each test. A user is registered and the token saved before any UI is set. Messages are
 * created through the server's POST /stub/push, and outcomes are read back from server.push under
 * its lock as well as from the screen. The application is a plain Application, so the only setup
 * is what setUp does, with the keystore rule as the outer rule.
 */
package com.evvorio.app.presentation.ui.screens.message

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.data.AppConfig
import com.evvorio.app.data.AuthService
import com.evvorio.app.data.FakeAndroidKeyStoreRule
import com.evvorio.app.data.NetworkClient
import com.evvorio.app.data.TokenManager
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.messageContent
import com.evvorio.app.presentation.ui.navigation.messageDetailContent
import com.evvorio.app.presentation.ui.navigation.pushPreferencesContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.stubs.StubServer
import com.evvorio.stubs.push
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The message list, the detail and the push preferences, through their navigation content,
 * against the stand-in started in-process with a registered, logged-in user.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class MessageTest {
    @get:Rule(order = 0)
    val keyStore = FakeAndroidKeyStoreRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    private lateinit var server: StubServer
    /**
     * Set in setUp from the registered user; send and preference use it to address that user's
     * data on the server.
     */
    private var userId = 0L

    @Before
    fun setUp() {
        server = StubServer.start()
        // Both properties are set before NetworkClient.init and registration run, and tearDown
        // clears them so later tests don't inherit them.
        System.setProperty(AppConfig.API_BASE_PROPERTY, server.url)
        System.setProperty(AppConfig.MQTT_BROKER_PROPERTY, server.mqttUrl)
        val context = ApplicationProvider.getApplicationContext<Context>()
        NetworkClient.init(context)
        // getOrThrow fails setUp at once if registration is refused.
        val auth = AuthService.register("lin", "lin@example.com", "Ink2024pass").getOrThrow()
        // Saving the token logs the user in for the screens shown afterwards.
        TokenManager.saveToken(auth.token, auth.user, context, auth.expiresIn)
        userId = auth.user.id
    }

    @After
    fun tearDown() {
        // Clears the token before stopping the server, then removes the properties.
        TokenManager.clearToken(ApplicationProvider.getApplicationContext())
        server.stop()
        System.clearProperty(AppConfig.API_BASE_PROPERTY)
        System.clearProperty(AppConfig.MQTT_BROKER_PROPERTY)
    }

    @Test
    fun listShowsTwoMessagesAndMarksOneRead() {
        val fortune = send("今日运势", "宜出行，忌争执")
        val liuchen = send("流辰提醒", "午时将至")
        showMessages()

        composeRule.waitForText("今日运势")
        composeRule.onNodeWithText("流辰提醒").assertExists()
        composeRule.onNodeWithText("今日运势").performClick()

        // Opening a message must mark it read on the server, while the unopened one stays unread.
        composeRule.waitUntil(10_000) { isRead(fortune) }
        assertFalse(isRead(liuchen))
    }

    @Test
    fun detailDeletesAndLeaves() {
        val id = send("大运交接", "下月交入新运")
        showMessages()

        composeRule.waitForText("大运交接")
        composeRule.onNodeWithText("大运交接").performClick()
        composeRule.waitForText("下月交入新运")
        composeRule.onNodeWithContentDescription("删除").performClick()

        composeRule.waitForText("消息中心")
        // Reads pushes under the server.push lock, since the server changes it from its own
        // threads; the message counts as deleted once no entry has its id.
        composeRule.waitUntil(10_000) { synchronized(server.push) { server.push.pushes.none { it.id == id } } }
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText("大运交接")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun preferenceChangeIsKeptByTheStandIn() {
        showMessages(Screen.PushPreferences.route)

        composeRule.waitForText("每日运势推送")
        // The first switch is 每日运势推送, on by default.
        composeRule.onAllNodes(isToggleable())[0].performClick()

        // The toggle must turn off only dailyFortuneEnabled; dailyFortuneTime keeps 07:00.
        composeRule.waitUntil(10_000) { preference("dailyFortuneEnabled") == false }
        assertEquals("07:00", preference("dailyFortuneTime"))
    }

    /** Creates a push message for the user through the stand-in's POST /stub/push; returns its id. */
    private fun send(title: String, content: String): Long {
        // The map becomes a JSON object with userId, title and content.
        val body = JSONObject(mapOf("userId" to userId, "title" to title, "content" to content)).toString()
        val request = Request.Builder().url("${server.url}/api/v1/stub/push")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().use {
            // Returning inside use still closes the response; the id comes from the reply's
            // data.id.
            return JSONObject(it.body!!.string()).getJSONObject("data").getLong("id")
        }
    }

    /**
     * single throws unless exactly one push has this id.
     */
    private fun isRead(id: Long) = synchronized(server.push) { server.push.pushes.single { it.id == id }.isRead }

    /**
     * Null when the user has no stored preferences or the key is absent.
     */
    private fun preference(key: String) = synchronized(server.push) { server.push.preferences[userId]?.get(key) }

    /** The message destinations as AppNavHost declares them, starting at [start]. */
    private fun showMessages(start: String = Screen.Message.route) {
        composeRule.setContent {
            InkWashTheme {
                val navController = rememberNavController()
                NavHost(navController = navController, startDestination = start) {
                    composable(Screen.Message.route) { messageContent(navController) }
                    composable(Screen.PushPreferences.route) { pushPreferencesContent(navController) }
                    // The detail route carries messageId as a path segment under the list's route.
                    composable(Screen.Message.route + "/detail/{messageId}") { messageDetailContent(navController) }
                }
            }
        }
    }

    /**
     * An extension on the rule, so tests read as composeRule.waitForText; waits up to 10 seconds.
     */
    private fun ComposeContentTestRule.waitForText(text: String) =
        waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
}
