/*
 * Drives the yarrow-stalk I-Ching cast as the account "yigua", with the screen composed in show
 * before each test. cast types a question, starts the cast, presses through three stages and waits
 * for the line details. The tests then read the shown texts back from the semantics tree. They
 * check the hexagram against HexagramData and TRIGRAM_YAO_LINES, the sealed record against
 * IChingApi's history, and the timing slots against the coming week in the Asia/Shanghai zone.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.evvorio.app.StandInRule
import com.evvorio.app.data.IChingApi
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.questionFortuneContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The yarrow I-Ching cast, as its navigation content shows it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class QuestionFortuneScreenTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    @Before
    fun show() {
        standIn.login("yigua")
        composeRule.setContent {
            InkWashTheme {
                val navController = rememberNavController()
                NavHost(navController, startDestination = Screen.QuestionFortune.route) {
                    composable(Screen.QuestionFortune.route) { questionFortuneContent(navController) }
                }
            }
        }
    }

    /**
     * The second positional argument of hasText is substring. The wait allows up to 30 seconds.
     */
    private fun waitForText(text: String, substring: Boolean = false) = composeRule.waitUntil(30_000) {
        composeRule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Matching the empty string as a substring selects every node with text. The Text values of
     * all those nodes are flattened into one list.
     */
    private fun texts(): List<String> = composeRule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
        .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Asks [question] and divides the stalks three times: upper trigram, lower trigram, moving line. */
    private fun cast(question: String) {
        // The question field is found by the text it shows, "所问之事".
        composeRule.onNodeWithText("所问之事").performTextInput(question)
        composeRule.onNodeWithText("诚心起卦").performClick()
        listOf("一变 · 求上卦", "二变 · 求下卦", "三变 · 求动爻").forEach { stage ->
            waitForText(stage)
            // Each stage gets a held press: down at the centre, 200 ms of event time, then up,
            // rather than a plain click.
            composeRule.onNodeWithText(stage).performTouchInput {
                down(center)
                advanceEventTime(200)
                up()
            }
        }
        waitForText("六爻详解")
    }

    @Test
    fun castShowsSixLinesAndItsHexagram() {
        cast("今年换工作可好")

        val shown = texts()
        // firstNotNullOf throws if no text matches, so a missing hexagram heading fails here. For
        // example, "第12卦 · X" yields number "12" and name "X".
        val (number, name) = shown.firstNotNullOf { Regex("^第(\\d+)卦 · (.+)$").find(it)?.destructured }
        val (upper, lower) = shown.firstNotNullOf { Regex("^上(.)下(.)$").find(it)?.destructured }
        // The hexagram is the one of the two cast trigrams.
        val expected = HexagramData.hexagrams[number.toInt() - 1]
        assertEquals(listOf(expected.name, expected.upperTrigram, expected.lowerTrigram), listOf(name, upper, lower))
        // Six lines, one per position, yin or yang as the trigrams have them.
        val lines = TRIGRAM_YAO_LINES.getValue(lower) + TRIGRAM_YAO_LINES.getValue(upper)
        lines.forEachIndexed { index, yang ->
            val yaoName = yaoName(index + 1, yang)
            composeRule.onNodeWithText(yaoName).assertExists()
            // The same position with the opposite polarity must be absent, so every line is
            // checked both ways.
            composeRule.onNodeWithText(yaoName(index + 1, !yang)).assertDoesNotExist()
        }
    }

    @Test
    fun saveWithARemarkLandsInTheHistory() {
        cast("家中老人身体")

        composeRule.onNodeWithText("封存此卦").performScrollTo().performClick()
        composeRule.onNodeWithText("备注").performTextInput("复查前再问")
        composeRule.onNodeWithText("确认封存").performClick()
        waitForText("已封存")

        // single() fails unless the history holds exactly one record, the cast made in this test.
        val record = IChingApi.getHistory().getOrThrow().records.single()
        assertEquals("复查前再问", record.remark)
        assertEquals("家中老人身体", record.question)
        composeRule.onNodeWithText("第${record.hexagramNumber}卦 · ${record.hexagramName}").assertExists()
    }

    @Test
    fun bestTimingListsHoursForADateRange() {
        cast("下月签约合作")

        composeRule.onNodeWithText("展开").performScrollTo().performClick()
        // Matches slots such as "3月5日 周二 · 午时". It captures the date and the single branch
        // character.
        val slot = Regex("^(\\d+月\\d+日) 周. · (.)时$")
        composeRule.waitUntil(30_000) { texts().any { slot.matches(it) } }

        // Today is taken in Asia/Shanghai, so the expected week follows that zone and not the JVM
        // default.
        val today = LocalDate.now(ZoneId.of("Asia/Shanghai"))
        // The seven dates from today through today plus six, written without zero padding to match
        // the slot text.
        val week = (0L until 7L).map { today.plusDays(it) }.map { "${it.monthValue}月${it.dayOfMonth}日" }
        val slots = texts().mapNotNull { slot.find(it)?.destructured }
        // Five hours, each on a day of the coming week.
        assertEquals(5, slots.size)
        // Each slot must fall on a day of that week.
        slots.forEach { (day, branch) ->
            assertTrue(day in week)
            // `in` on a String tests for a substring. The captured value is a single character, so
            // this checks that it is one of the twelve branches.
            assertTrue(branch in "子丑寅卯辰巳午未申酉戌亥")
        }
    }
}
