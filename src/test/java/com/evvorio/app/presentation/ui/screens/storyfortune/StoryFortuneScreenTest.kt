package com.evvorio.app.presentation.ui.screens.storyfortune

import android.app.Application
import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.evvorio.app.data.AppConfig
import com.evvorio.app.data.AuthService
import com.evvorio.app.data.FakeAndroidKeyStoreRule
import com.evvorio.app.data.IChingApi
import com.evvorio.app.data.NetworkClient
import com.evvorio.app.data.TokenManager
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.storyFortuneContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The fortune-stick screen, as its navigation content shows it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoryFortuneScreenTest {
    @get:Rule
    val keyStore = FakeAndroidKeyStoreRule()

    @get:Rule
    val composeRule = createComposeRule()

    private lateinit var server: StubServer
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Until the shared test helper lands: stand-in, app pointed at it, one logged-in user.
        server = StubServer.start()
        System.setProperty(AppConfig.API_BASE_PROPERTY, server.url)
        NetworkClient.init(context)
        val auth = AuthService.register("lingqian", "lingqian@example.com", "Qian2026ok").getOrThrow()
        TokenManager.saveToken(auth.token, auth.user, context, auth.expiresIn)
        // Screen's companion lists the route objects, so it must be initialised before any of them
        // (MainActivity reads it first too); a route object touched first finds itself still null.
        Screen.bottomNavItems
        composeRule.setContent {
            InkWashTheme {
                val navController = rememberNavController()
                NavHost(navController, startDestination = Screen.StoryFortune.route) {
                    composable(Screen.StoryFortune.route) { storyFortuneContent(navController) }
                    composable(Screen.History.route) { Text("签簿页") }
                }
            }
        }
    }

    @After
    fun stopServer() {
        System.clearProperty(AppConfig.API_BASE_PROPERTY)
        server.stop()
    }

    /** Holds the tube long enough to shake it, then lets go. */
    private fun shakeTube() {
        composeRule.onNodeWithText("诚心摇签").performTouchInput {
            down(center)
            advanceEventTime(800)
            up()
        }
    }

    private fun waitForText(text: String) = composeRule.waitUntil(20_000) {
        composeRule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun drawShowsAStickAndSavingPutsItInTheHistory() {
        shakeTube()
        waitForText("求得签文")

        composeRule.onNodeWithText("保存此签").performScrollTo().performClick()
        waitForText("已保存成功")

        val saved = IChingApi.getLingqianHistory().getOrThrow().content.single()
        // The saved stick is the one on screen.
        composeRule.onNodeWithText(saved.lingqian!!.title).assertExists()
        composeRule.onNodeWithText(saved.lingqian!!.fortune).assertExists()
    }

    @Test
    fun secondDrawInsideTheCooldownIsRefused() {
        shakeTube()
        waitForText("求得签文")
        composeRule.onNodeWithContentDescription("返回").performClick()
        waitForText("诚心摇签")

        // The tube does not draw again, and the form shows why.
        shakeTube()
        composeRule.mainClock.advanceTimeBy(5_000)
        composeRule.onNodeWithText("静候片刻…").assertExists()
        assertEquals(0, composeRule.onAllNodes(hasText("求得签文")).fetchSemanticsNodes().size)
        composeRule.onNode(hasText("请稍候", substring = true)).performScrollTo().assertIsDisplayed()
    }
}
