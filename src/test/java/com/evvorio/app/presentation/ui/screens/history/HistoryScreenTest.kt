/*
 * Drives the history destination through historyContent inside a one-route NavHost, with
 * StandInRule prepared before the compose rule. One test saves two records locally through
 * HistoryManager, deletes the newer one from the screen, then checks both the screen and the
 * stored list. The other logs in, saves a hexagram through IChingApi, then opens the 易断 tab and
 * that cast's details. Each test calls show() only after saving its data, so the screen's first
 * load already sees it.
 */
package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.evvorio.app.StandInRule
import com.evvorio.app.data.HistoryManager
import com.evvorio.app.data.IChingApi
import com.evvorio.app.data.ReadingType
import com.evvorio.app.data.SaveHexagramRequest
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.historyContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.LocalTime

/** The history screen, as its navigation content shows it: local readings and the stand-in's saved casts. */
@RunWith(RobolectricTestRunner::class)
class HistoryScreenTest {
    /**
     * Order 0 makes StandInRule the outer rule, so its server and context exist before the compose
     * rule starts and stay up until it has finished.
     */
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    private fun show() = composeRule.setContent {
        InkWashTheme {
            val navController = rememberNavController()
            NavHost(navController, startDestination = Screen.History.route) {
                composable(Screen.History.route) { historyContent(navController) }
            }
        }
    }

    /**
     * Records load asynchronously, so this polls for up to 30 seconds for any node whose text
     * equals text, and waitUntil throws once that time runs out.
     */
    private fun waitForText(text: String) = composeRule.waitUntil(30_000) {
        composeRule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun twoLocalReadingsShowAndOneIsDeleted() {
        val context = standIn.context
        HistoryManager.saveRecord(context, ReadingType.BAZI, "庚午年八字", "日主甲木，身弱喜印", LocalDate.of(1990, 6, 15), LocalTime.of(8, 30))
        HistoryManager.saveRecord(context, ReadingType.QIMEN, "奇门问出行", "值符落坎宫", LocalDate.of(2024, 3, 2), LocalTime.of(14, 0))
        show()
        waitForText("庚午年八字")
        composeRule.onNodeWithText("奇门问出行").assertExists()

        // Newest first: the first delete button is the qimen reading's.
        composeRule.onAllNodesWithContentDescription("删除")[0].performClick()
        // This second 删除 is the confirmation button: onNodeWithText matches text, not content
        // descriptions, so it does not find the icon buttons clicked just before.
        composeRule.onNodeWithText("删除").performClick()

        composeRule.waitUntil(30_000) { composeRule.onAllNodes(hasText("奇门问出行")).fetchSemanticsNodes().isEmpty() }
        composeRule.onNodeWithText("庚午年八字").assertExists()
        // Checks storage as well as the screen: only the 1990 BAZI record is left in
        // HistoryManager.
        assertEquals(listOf("庚午年八字"), HistoryManager.loadRecords(context).map { it.title })
    }

    @Test
    fun serverHistoryPageLoads() {
        standIn.login("yiduan")
        // getOrThrow fails the test at once if the save is refused, not later as a row that never
        // appears.
        IChingApi.saveHexagram(
            SaveHexagramRequest("问今年事业", "坤", "乾", null, 11, "泰", "小往大来，吉亨。", null, "年初所卜")
        ).getOrThrow()
        show()
        waitForText("全部")

        // Scrolls the tab into view before clicking it, switching the list to that source.
        composeRule.onNodeWithText("易断").performScrollTo().performClick()
        // The row joins the saved request's number 11 and name 泰 as 第11卦 泰.
        waitForText("第11卦 泰")
        composeRule.onNodeWithText("问今年事业").performClick()
        waitForText("卦辞：小往大来，吉亨。")
        composeRule.onNodeWithText("备注：年初所卜").assertExists()
    }
}
