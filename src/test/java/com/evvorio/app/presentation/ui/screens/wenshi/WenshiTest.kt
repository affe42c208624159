/*
 * Runs the 问事 flow through wenshiContent and divinationChatContent in a NavHost, with History and
 * Login as plain texts. @Before touches Screen's companion, logs in and saves a birth profile.
 * @After clears WenshiViewModel.ResultSnapshot. Most tests call ask(), which composes the screen
 * once through show(), submits a question and waits for the result tabs. From there the tests
 * check the tabs, saving to local history and to the server, a failed save, a follow-up chat, and
 * an empty question.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.compose.material3.Text
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.StandInRule
import com.evvorio.app.data.AppConfig
import com.evvorio.app.data.HistoryManager
import com.evvorio.app.data.ReadingType
import com.evvorio.app.data.SecureStorageHelper
import com.evvorio.app.data.UserProfile
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.divinationChatContent
import com.evvorio.app.presentation.ui.navigation.prefillArgument
import com.evvorio.app.presentation.ui.navigation.sessionIdArgument
import com.evvorio.app.presentation.ui.navigation.wenshiContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.stubs.SavedQimenCharts
import com.evvorio.stubs.divination
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * 问事 through its navigation content, against the stand-in started in-process, with a logged-in user whose
 * birth profile is saved.
 */
@RunWith(AndroidJUnit4::class)
class WenshiTest {
    /**
     * Order 0 makes StandInRule the outer rule, so it starts before the compose rule and finishes
     * after it.
     */
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    /**
     * These getters read standIn on every use instead of once at construction.
     */
    private val server get() = standIn.server
    private val context get() = standIn.context

    @Before
    fun setUp() {
        // Screen's companion reads the route objects; touched first, it initialises them in order (as MainActivity does).
        Screen.selectedTabIndex(null)
        standIn.login("wen")
        // The profile is stored before any content is set, so the screen composes with it already
        // saved.
        UserProfileManager.saveProfile(
            UserProfile(name = "文", birthYear = 1990, birthMonth = 5, birthDay = 1, birthHour = 14, birthMinute = 30),
            context,
        )
    }

    @After
    fun tearDown() {
        // ResultSnapshot is reached statically, so it outlives each test's composition; clearing
        // it keeps one test's result out of the next.
        WenshiViewModel.ResultSnapshot.clear()
    }

    @Test
    fun aQuestionGivesTheResultTabs() {
        ask("今年的感情会有结果吗")

        composeRule.onNodeWithText("情缘").assertExists()
        // Each tab click is followed by a wait for text that only that tab's content shows.
        composeRule.onNodeWithText("八字").performClick()
        composeRule.waitForText("日主")
        composeRule.onNodeWithText("奇门").performClick()
        composeRule.waitForText("值符 · 值使")
    }

    @Test
    fun savedReadingsAppearInHistory() {
        ask("今年适合跳槽换工作吗")

        // The first 封存 acts on the tab shown after ask(), and its confirmation names the qimen
        // chart.
        composeRule.onNodeWithText("封存").performScrollTo().performClick()
        composeRule.waitForText("奇门局已封存")
        // The confirmation is dismissed so the 八字 tab can be reached.
        composeRule.onNodeWithText("知道了").performClick()
        composeRule.onNodeWithText("八字").performScrollTo().performClick()
        composeRule.onNodeWithText("封存").performScrollTo().performClick()
        composeRule.waitForText("八字卷宗已封存")

        val records = HistoryManager.loadRecords(context)
        // Comparing sets checks that both types are present, but ignores order and duplicates.
        assertEquals(setOf(ReadingType.QIMEN, ReadingType.BAZI), records.map { it.type }.toSet())
        assertTrue(records.all { it.title == "今年适合跳槽换工作吗" })
        // state(...) returns the server's SavedQimenCharts, creating an empty one if none exists;
        // single() then demands exactly one chart.
        val saved = server.state(SavedQimenCharts::class) { SavedQimenCharts() }
        assertEquals("今年适合跳槽换工作吗", synchronized(saved) { saved.charts.single()["question"] })
    }

    @Test
    fun aQimenChartStoredNowhereIsNotShownAsSaved() {
        ask("今年适合跳槽换工作吗")
        // The cloud answers 404 and the stored history can't be read, so neither copy is written.
        System.setProperty(AppConfig.API_BASE_PROPERTY, "${server.url}/gone")
        // commit() writes synchronously, so the malformed history is in place before 封存 is tapped.
        SecureStorageHelper.createEncryptedPrefs(context, "history_prefs_encrypted").edit()
            .putString("history_json", "{\"records\": [oops").commit()

        composeRule.onNodeWithText("封存").performScrollTo().performClick()
        composeRule.waitForText("封存失败")
        // The failure text alone is not enough; the success text must also be absent.
        assertTrue(composeRule.onAllNodes(hasText("奇门局已封存")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun followUpOpensAChatWhoseFirstReplyStreamsIn() {
        ask("今年适合跳槽换工作吗")

        composeRule.onNodeWithText("追问").performScrollTo().performClick()
        composeRule.waitForText("合参问答")
        // onNode throws if more than one node has a set-text action, so the chat must show a
        // single input field.
        composeRule.onNode(hasSetTextAction()).performTextInput("具体哪个月动最好？")
        composeRule.onNodeWithText("问").performClick()

        // 第1问 marks the first exchange; 仅供参详 is awaited as the end of the streamed reply.
        composeRule.waitForText("第1问")
        composeRule.waitForText("仅供参详")
        // The follow-up must create exactly one divination session on the server.
        assertEquals(1, server.divination.sessions.size)
    }

    @Test
    fun anEmptyQuestionIsRefused() {
        show()
        composeRule.waitForText("起卦问事")
        composeRule.onNodeWithText("起卦问事").performClick()

        // waitForIdle lets any reaction to the click settle; then neither the progress text nor
        // the 奇门 tab may exist.
        composeRule.waitForIdle()
        assertTrue(composeRule.onAllNodes(hasText("中止推演")).fetchSemanticsNodes().isEmpty())
        assertTrue(composeRule.onAllNodes(hasText("奇门")).fetchSemanticsNodes().isEmpty())
    }

    /** Types [question], starts the analysis and waits for the result tabs. */
    private fun ask(question: String) {
        // Composing here means each test that asks calls setContent once.
        show()
        composeRule.waitForText("起卦问事")
        composeRule.onNode(hasSetTextAction()).performTextInput(question)
        composeRule.onNodeWithText("起卦问事").performClick()
        // 中止推演 shows while the analysis runs; the 奇门 tab then gets up to 30 s to appear.
        composeRule.waitForText("中止推演")
        composeRule.waitUntil(30_000) { composeRule.onAllNodes(hasText("奇门")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** The wenshi and chat destinations as AppNavHost declares them. */
    private fun show() {
        composeRule.setContent {
            InkWashTheme {
                val navController = rememberNavController()
                // The start destination is the same pattern string as the destination below, so it
                // resolves with prefill unset.
                NavHost(navController = navController, startDestination = "${Screen.Wenshi.route}?prefill={prefill}") {
                    composable(
                        "${Screen.Wenshi.route}?prefill={prefill}",
                        arguments = listOf(navArgument("prefill", prefillArgument())),
                    ) { wenshiContent(navController) }
                    composable(
                        Screen.DivinationChat.route,
                        arguments = listOf(navArgument("sessionId", sessionIdArgument())),
                    ) { divinationChatContent(navController) }
                    composable(Screen.History.route) { Text("历史") }
                    composable(Screen.Login.route) { Text("登录") }
                }
            }
        }
    }

    /**
     * Waits up to 15 s and matches substrings, unlike the whole-text wait in the fortune-stick
     * test.
     */
    private fun ComposeContentTestRule.waitForText(text: String) =
        waitUntil(15_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
}
