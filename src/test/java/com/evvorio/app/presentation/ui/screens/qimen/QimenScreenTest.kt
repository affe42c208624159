/*
 * Opens the qimen chart the way History does: a QIMEN HistoryRecord is serialized by Gson,
 * URL-encoded and passed as the recordJson query argument. The expected four pillars come from
 * QimenCalculator for the same date and hour, which checks that the screen uses the record's time.
 * The test then waits for the palace analysis from the server, checks all nine palace labels, and
 * steps to the next hour.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.StandInRule
import com.evvorio.app.calculation.QimenCalculator
import com.evvorio.app.data.HistoryRecord
import com.evvorio.app.data.ReadingType
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.qimenContent
import com.evvorio.app.presentation.ui.navigation.qimenRecordJsonArgument
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.google.gson.Gson
import java.net.URLEncoder
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The qimen chart through qimenContent, as History reopens a QIMEN record, against the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class QimenScreenTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    /**
     * Searches the unmerged tree so nested texts match node by node. Polls for up to 15 seconds.
     */
    private fun waitFor(matcher: SemanticsMatcher) = composeRule.waitUntil(15_000) {
        composeRule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Builds the pillar line: year, month, day and hour, each written as stem and branch followed
     * by 年, 月, 日 or 时, separated by single spaces.
     */
    private fun pillarsOf(date: LocalDate, time: LocalTime): String {
        val p = QimenCalculator().calculate(date, time).fourPillars
        return "${p.yearStem}${p.yearBranch}年 ${p.monthStem}${p.monthBranch}月 ${p.dayStem}${p.dayBranch}日 ${p.hourStem}${p.hourBranch}时"
    }

    @Test
    fun chartOfAGivenTimeShowsItsPalacesAndNextHourMovesIt() {
        val date = LocalDate.of(2024, 3, 15)
        // The record carries 2024-03-15 at 10:00, and the reopened chart must show that time
        // rather than now.
        val record = HistoryRecord.create(ReadingType.QIMEN, "奇门", "", date, LocalTime.of(10, 0))
        // The controller exists only once composition runs. The navigate call below executes after
        // setContent has assigned it.
        lateinit var nav: NavHostController
        Screen.bottomNavItems
        composeRule.setContent {
            InkWashTheme {
                nav = rememberNavController()
                // The start destination is the bare pattern. The real record arrives through the
                // navigate call afterwards.
                NavHost(nav, startDestination = "${Screen.Qimen.route}?recordJson={recordJson}") {
                    composable(
                        "${Screen.Qimen.route}?recordJson={recordJson}",
                        arguments = listOf(navArgument("recordJson", qimenRecordJsonArgument()))
                    ) { qimenContent(nav) }
                }
            }
        }
        // Encoded as HistoryRoute sends a QIMEN record.
        val json = URLEncoder.encode(Gson().toJson(record), "UTF-8")
        // Navigation has to happen on the UI thread, so the call is wrapped in runOnUiThread.
        composeRule.runOnUiThread { nav.navigate("${Screen.Qimen.route}?recordJson=$json") }

        waitFor(hasText(pillarsOf(date, LocalTime.of(10, 0))))
        // The palace analysis comes only with the stand-in's chart.
        waitFor(hasText("九宫分析"))
        composeRule.onNodeWithText("2024-03-15").assertExists()
        composeRule.onNodeWithText("10:00").assertExists()
        // All nine palaces must appear, each with its number and direction.
        listOf("坎1·北", "坤2·西南", "震3·东", "巽4·东南", "中5·中", "乾6·西北", "兑7·西", "艮8·东北", "离9·南")
            .forEach { composeRule.onNodeWithText(it).assertExists() }

        // After the step, the pillars are recomputed for 11:00, one hour after the record's time,
        // and the time label follows.
        composeRule.onNodeWithText("下一时辰").performClick()
        waitFor(hasText(pillarsOf(date, LocalTime.of(11, 0))))
        composeRule.onNodeWithText("11:00").assertExists()
    }
}
