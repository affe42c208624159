/*
 * Drives baziContent in a NavHost at a fixed screen size, entering births through the date and
 * shichen dialogs and tapping 排盘. Each expected chart is computed locally with BaziCalculator and
 * matched against the pillar cards' content descriptions. Tests that touch the server log in
 * through standIn. They then change standIn.server.bazi, either its failing set or its stored
 * charts, to exercise errors, retry, cloud save and delete. Most tests follow the order showBazi,
 * then pickShichen, then calculate; nav is only usable after showBazi has composed.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.StandInRule
import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.data.ChartData
import com.evvorio.app.data.HistoryRecord
import com.evvorio.app.data.ReadingType
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.baziContent
import com.evvorio.app.presentation.ui.navigation.recordJsonArgument
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.stubs.bazi
import com.google.gson.Gson
import java.net.URLEncoder
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The Bazi jobs through baziContent, against the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class BaziScreenTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    /**
     * This route pattern is also the start destination. A later navigate to
     * Screen.Bazi.route?recordJson=… matches it, and the argument then carries the record.
     */
    private val baziRoute = "${Screen.Bazi.route}?recordJson={recordJson}"
    /**
     * Assigned inside the composition, so it is initialized only once showBazi's content has
     * composed.
     */
    private lateinit var nav: NavHostController

    private fun showBazi() {
        // The value is discarded: the read only makes the JVM initialize whatever holds
        // bottomNavItems before the composition runs.
        Screen.bottomNavItems
        composeRule.setContent {
            InkWashTheme {
                nav = rememberNavController()
                NavHost(nav, startDestination = baziRoute) {
                    // Login and History are registered as empty destinations, so navigation from
                    // baziContent to them resolves instead of failing on an unknown route.
                    composable(baziRoute, arguments = listOf(navArgument("recordJson", recordJsonArgument()))) { baziContent(nav) }
                    composable(Screen.Login.route) {}
                    composable(Screen.History.route) {}
                }
            }
        }
    }

    /**
     * The unmerged tree exposes text and descriptions of children inside merged nodes such as the
     * pillar cards. Reverse lookup passes a longer timeout.
     */
    private fun waitFor(matcher: SemanticsMatcher, timeout: Long = 15_000) = composeRule.waitUntil(timeout) {
        composeRule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Scrolls first because the form sits in a scrolling container. onNodeWithText fails unless
     * exactly one node has the text.
     */
    private fun click(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Limiting the match to a dialog keeps labels such as 确定 from clashing with the same text on
     * the page behind it.
     */
    private fun inDialog(text: String) = composeRule.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    /** The four pillar cards' descriptions of a chart, e.g. "年柱 庚午". */
    private fun pillars(chart: BaziChart) = listOf(chart.yearPillar, chart.monthPillar, chart.dayPillar, chart.hourPillar)
        .map { "${it.name} ${it.stem.chinese}${it.branch.chinese}" }

    /**
     * Each of the four descriptions gets its own wait, so the total can exceed one timeout.
     */
    private fun assertPillars(chart: BaziChart) = pillars(chart).forEach { waitFor(hasContentDescription(it)) }

    /** Picks a shichen in the time picker (its start hour, :00) and confirms. */
    private fun pickShichen(label: String) {
        click("出生时间")
        // For example, 午 selects the 午时 entry, which sets 12:00.
        inDialog("${label}时").performClick()
        inDialog("确定").performClick()
    }

    /** Charts the birth and waits for the result tabs. */
    private fun calculate() {
        click("排盘")
        // The 命盘 tab exists only after a chart is shown, which marks the calculation as finished.
        waitFor(hasText("命盘"))
    }

    @Test
    fun enteringABirthShowsItsFourPillars() {
        val date = LocalDate.of(1990, 6, 15)
        showBazi()
        click("出生日期")
        // The step counts assume the picker opens on the current year. For example, in 2025 years
        // is 35, giving 3 taps of 前十年 and 5 of 上一年.
        val years = LocalDate.now().year - date.year
        repeat(years / 10) { inDialog("前十年").performClick() }
        repeat(years % 10) { composeRule.onNode(hasContentDescription("上一年") and hasAnyAncestor(isDialog())).performClick() }
        // The month is tapped only when the picker is not already on June, which the current month
        // decides.
        inDialog("6月").also { if (LocalDate.now().monthValue != 6) it.performClick() }
        inDialog("15").performClick()
        inDialog("确定").performClick()
        composeRule.onNodeWithText("1990年6月15日").assertExists()
        pickShichen("午")
        click("女")
        calculate()

        // 午 was picked, so the expected chart is for 12:00 and female, matching the 女 choice.
        assertPillars(BaziCalculator().calculate(date, LocalTime.of(12, 0), Gender.FEMALE))
        composeRule.onNodeWithText("命主 · 坤造").assertExists()
    }

    @Test
    fun steppingTheTimeAcrossAShichenChangesTheHourPillar() {
        val today = LocalDate.now()
        showBazi()
        pickShichen("午")
        calculate()
        val noon = BaziCalculator().calculate(today, LocalTime.of(12, 0)).hourPillar
        waitFor(hasContentDescription("时柱 ${noon.stem.chinese}${noon.branch.chinese}"))

        click("出生时间")
        // Stepping from 12:00 to 13:00 crosses into the next shichen; the assertTrue below checks
        // that the branch really changes.
        inDialog("+1时").performClick()
        inDialog("13:00").assertExists()
        inDialog("确定").performClick()
        calculate()
        val afternoon = BaziCalculator().calculate(today, LocalTime.of(13, 0)).hourPillar
        assertTrue(noon.branch != afternoon.branch)
        waitFor(hasContentDescription("时柱 ${afternoon.stem.chinese}${afternoon.branch.chinese}"))
    }

    @Test
    fun anAnalysisLoadsAndShowsItsErrorWhenTheStandInFails() {
        standIn.login("bazi")
        // Adding diaohou to failing makes standIn.server.bazi reject that analysis while the
        // others still succeed.
        standIn.server.bazi.failing += "diaohou"
        showBazi()
        pickShichen("午")
        calculate()
        // The dynamic tab's sections load from the stand-in.
        click("动态")
        waitFor(hasText("命局与大运、流年共成会合", substring = true))
        waitFor(hasText("一生流年逢冲", substring = true))
        // The climate tab's call fails, shows the error, and a retry after the stand-in recovers loads it.
        click("调候")
        waitFor(hasText("服务暂时不可用，请稍后重试"))
        // Clearing the set before 重试 makes the retried call succeed, so the tab shows its content
        // instead of the error.
        standIn.server.bazi.failing.clear()
        click("重试")
        waitFor(hasText("总评", substring = true))
        composeRule.onNodeWithText("调候建议").assertExists()
    }

    @Test
    fun aSavedChartIsInTheServerHistoryAndCanBeDeleted() {
        val user = standIn.login("bazi")
        showBazi()
        pickShichen("午")
        calculate()
        click("保存排盘")
        waitFor(hasText("已保存到云端"))
        // single() also fails if the save stored zero charts or more than one.
        val saved = standIn.server.bazi.charts.values.single()
        assertEquals(user.id, saved.userId)
        // The message belongs to the saved chart: charting again clears it.
        calculate()
        // Waits for the message to disappear rather than checking once, because recalculation
        // updates the screen asynchronously.
        composeRule.waitUntil(5_000) { composeRule.onAllNodes(hasText("已保存到云端")).fetchSemanticsNodes().isEmpty() }

        composeRule.onNodeWithText("云端").performClick()
        val chart = BaziCalculator().calculate(LocalDate.now(), LocalTime.of(12, 0))
        // Strips each pillar's name, so "年柱 庚午" becomes "庚午". Joined with spaces, this gives the
        // row text shown in the cloud dialog.
        val fourPillars = pillars(chart).joinToString(" ") { it.substringAfter(' ') }
        waitFor(hasText(fourPillars) and hasAnyAncestor(isDialog()))
        // Deleting needs a confirmation, and the empty-list message together with the empty server
        // map proves the delete reached the server.
        composeRule.onNode(hasContentDescription("删除") and hasAnyAncestor(isDialog())).performClick()
        composeRule.onNode(hasText("确定") and hasAnyAncestor(isDialog())).performClick()
        waitFor(hasText("暂无云端记录"))
        assertTrue(standIn.server.bazi.charts.isEmpty())
    }

    @Test
    fun reverseLookupOfAKnownDatesPillarsListsThatDateAndChartsThem() {
        // 子时 is charted at 00:00: the place's true solar time would move it into the day before.
        val date = LocalDate.of(1988, 8, 8)
        // The chart is computed at midnight to match the 子时 result the lookup returns.
        val chart = BaziCalculator().calculate(date, LocalTime.MIDNIGHT)
        standIn.login("bazi")
        showBazi()
        // Province and city are chosen in this order before reverse lookup opens.
        listOf("省份", "广东", "城市", "广州").forEach(::click)
        composeRule.onNodeWithText("反查").performClick()
        // For each pillar, opens its stem dropdown, then its branch dropdown, and picks the value
        // in the popup.
        listOf(chart.yearPillar, chart.monthPillar, chart.dayPillar, chart.hourPillar).forEach { p ->
            composeRule.onNode(hasContentDescription("${p.name}天干")).performScrollTo().performClick()
            composeRule.onNode(hasText(p.stem.chinese) and hasAnyAncestor(isPopup())).performClick()
            composeRule.onNode(hasContentDescription("${p.name}地支")).performScrollTo().performClick()
            composeRule.onNode(hasText(p.branch.chinese) and hasAnyAncestor(isPopup())).performClick()
        }
        // The dialog's only text fields are the year range, from 1980 to 2000, which brackets
        // 1988.
        val yearFields = composeRule.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))
        yearFields[0].performTextInput("1980")
        yearFields[1].performTextInput("2000")
        inDialog("反查出生时间").performScrollTo().performClick()
        // The lookup searches the whole year range, so it gets a 60-second wait.
        waitFor(hasText("1988-08-08 · 子时"), 60_000)

        // Tapping the found date charts it, and its pillars must equal the midnight chart.
        inDialog("1988-08-08 · 子时").performClick()
        assertPillars(chart)
    }

    @Test
    fun aRecordFromHistoryOpensItsChart() {
        val date = LocalDate.of(1985, 11, 3)
        val time = LocalTime.of(7, 30)
        // The title is "排盘结果 - 林" and the ChartData carries only a name and a gender. The birth
        // date and time come from the record's own fields.
        val record = HistoryRecord.create(
            ReadingType.BAZI, "排盘结果 - 林", "", date, time, ChartData(name = "林", gender = Gender.FEMALE.name)
        )
        showBazi()
        // Encoded as HistoryRoute sends a BAZI record.
        val json = URLEncoder.encode(Gson().toJson(record), "UTF-8")
        // NavController must navigate on the main thread, so the call runs on the UI thread.
        composeRule.runOnUiThread { nav.navigate("${Screen.Bazi.route}?recordJson=$json") }

        assertPillars(BaziCalculator().calculate(date, time, Gender.FEMALE))
        composeRule.onNodeWithText("林 · 坤造").assertExists()
        composeRule.onNodeWithText("1985年11月3日").assertExists()
    }
}
