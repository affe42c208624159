/*
 * Runs the date-selection screen through zeriContent alone, on a Robolectric screen of 411 by 891
 * dp. Every expected date text is built from LocalDate.now(), so the checks follow the day of the
 * run. The tests that need a personal analysis save a birth profile before composing. They scroll
 * the screen's lazy list to the items they need, then check the month grid against ZeriCalculator,
 * the day picked for a personal analysis, that results clear when the activity changes, the range
 * check, and a PDF export that writes a file and starts a VIEW intent.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.StandInRule
import com.evvorio.app.calculation.ZeriCalculator
import com.evvorio.app.data.UserProfile
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.zeriContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The date-selection jobs through zeriContent, against the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ZeriScreenTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    /**
     * Read once per test instance; every expected label and file name comes from it.
     */
    private val today = LocalDate.now()

    private fun showZeri() {
        // Reading bottomNavItems touches Screen's companion before any route is used in
        // composition; the value itself is discarded.
        Screen.bottomNavItems
        composeRule.setContent {
            InkWashTheme {
                val nav = rememberNavController()
                NavHost(nav, startDestination = Screen.Zeri.route) {
                    composable(Screen.Zeri.route) { zeriContent(nav) }
                }
            }
        }
    }

    /**
     * The unmerged tree also finds texts that sit inside merged nodes such as clickable rows.
     */
    private fun waitFor(matcher: SemanticsMatcher) = composeRule.waitUntil(15_000) {
        composeRule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * onNode requires exactly one node with a scroll-to-index action; performScrollToNode then
     * brings the item with this text into view.
     */
    private fun scrollTo(text: String) = composeRule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))

    @Test
    fun monthGridShowsTheMonthsDaysAndADaysDetail() {
        showZeri()
        // monthValue is not zero-padded, so a March header ends in 年3月.
        composeRule.onNodeWithText("${today.year}年${today.monthValue}月").assertExists()
        (1..today.lengthOfMonth()).forEach {
            // hasText matches the whole text, and each day number only has to exist somewhere; the
            // node count is not checked.
            assertTrue(composeRule.onAllNodes(hasText("$it")).fetchSemanticsNodes().isNotEmpty())
        }

        // Takes the 10th, or the 11th when today is the 10th, so the picked day is never today and
        // exists in every month.
        val day = if (today.dayOfMonth == 10) 11 else 10
        // [0] takes the first node in tree order with that text.
        composeRule.onAllNodes(hasText("$day"))[0].performClick()
        // The expected god name comes from ZeriCalculator for the same date.
        val result = ZeriCalculator().calculate(today.withDayOfMonth(day))
        composeRule.onNode(hasText("${today.year}年${today.monthValue}月${day}日", substring = true)).assertExists()
        composeRule.onNodeWithText("建除").performClick()
        waitFor(hasText("建除十二神 · ${result.jianchuGod.chinese}"))
    }

    private fun saveBirthProfile() = UserProfileManager.saveProfile(
        UserProfile(name = "择日", gender = "MALE", birthYear = 1990, birthMonth = 5, birthDay = 20, birthHour = 8),
        standIn.context
    )

    @Test
    fun personalAnalysisTakesTheDayPickedInTheCalendar() {
        saveBirthProfile()
        showZeri()
        // The personal section leaves the list while a day is picked in the calendar, then comes back.
        scrollTo("个人择吉")
        scrollTo("${today.year}年${today.monthValue}月")
        val day = if (today.dayOfMonth == 10) 11 else 10
        composeRule.onAllNodes(hasText("$day"))[0].performClick()
        // LocalDate.toString gives the ISO yyyy-MM-dd form that the analysis date field is
        // expected to show.
        val picked = today.withDayOfMonth(day).toString()
        scrollTo("分析日期")
        composeRule.onNodeWithText(picked).assertExists()
        // The personal section's button, below the cesarean one.
        composeRule.onAllNodesWithText("开始分析").onLast().performScrollTo().performClick()
        // The trailing space makes the date field, whose text is the bare date, miss; only a
        // result text with the date and a space after it matches.
        waitFor(hasText("$picked ", substring = true))
    }

    @Test
    fun anyActivityClearsTheResultOfTheActivityBefore() {
        saveBirthProfile()
        showZeri()
        scrollTo("个人择吉")
        // The last 婚嫁 chip is the one in the personal section; the analysis defaults to today.
        composeRule.onAllNodesWithText("婚嫁").onLast().performScrollTo().performClick()
        composeRule.onAllNodesWithText("开始分析").onLast().performScrollTo().performClick()
        waitFor(hasText("$today ", substring = true))

        composeRule.onAllNodesWithText("不限").onLast().performScrollTo().performClick()
        // Checked straight away, with no wait, so the old result must vanish as soon as the
        // activity changes.
        composeRule.onNode(hasText("$today ", substring = true)).assertDoesNotExist()
    }

    @Test
    fun personalRangeRejectsAnEndBeforeTheStart() {
        saveBirthProfile()
        showZeri()
        scrollTo("个人择吉")
        scrollTo("范围找吉日")
        composeRule.onNodeWithText("范围找吉日").performClick()
        scrollTo("查找吉日")
        // The personal section's end date, below the cesarean one.
        composeRule.onAllNodesWithText("结束日期").onLast().performClick()
        // Ten years back from the default end (30 days on), well before the start (today).
        composeRule.onNode(hasText("前十年") and hasAnyAncestor(isDialog())).performClick()
        composeRule.onNode(hasText("确定") and hasAnyAncestor(isDialog())).performClick()
        // The default end is today plus 30 days, so after 前十年 it reads that date ten years
        // earlier, before today's start.
        composeRule.onNodeWithText(today.plusDays(30).minusYears(10).toString()).assertExists()

        scrollTo("查找吉日")
        composeRule.onNodeWithText("查找吉日").performClick()
        waitFor(hasText("开始日期不能晚于结束日期"))
    }

    @Test
    fun pdfReportProducesAFile() {
        // The name carries today's ISO date; deleting it first stops a file from an earlier run
        // from passing the check.
        val file = File(standIn.context.cacheDir, "zeri_report_$today.pdf")
        file.delete()
        showZeri()
        scrollTo("导出报告 PDF")
        composeRule.onNodeWithText("导出报告 PDF").performClick()
        // Reading the nodes lets the main thread run the export's ending; the label comes back when it is done.
        composeRule.waitUntil(15_000) {
            composeRule.onAllNodes(hasText("导出报告 PDF")).fetchSemanticsNodes().isNotEmpty() &&
                shadowOf(standIn.context as android.app.Application).peekNextStartedActivity() != null
        }

        // The file must begin with the PDF 1.4 header when read as ASCII.
        assertTrue(file.readText(Charsets.US_ASCII).startsWith("%PDF-1.4"))
        // nextStartedActivity removes the intent that the wait peeked at; it must be a VIEW of
        // type application/pdf.
        val view = shadowOf(standIn.context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
    }
}
