/*
 * Drives hehunContent at a fixed screen size, picking two births by stepping whole decades back in
 * the date dialog. It checks the man's day stem locally with BaziCalculator. The expected level
 * and score are fetched by posting the same births straight to standIn.server's hehun endpoint. It
 * then changes a birth after the result and saves. The saved record in HistoryManager must still
 * describe the births that were analysed.
 */
package com.evvorio.app.presentation.ui.screens.hehun

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.StandInRule
import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.data.HistoryManager
import com.evvorio.app.data.ReadingType
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.hehunContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.google.gson.JsonParser
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Marriage matching through hehunContent, against the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class HehunScreenTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    /**
     * Searches the unmerged tree so texts inside merged rows are found, waiting up to 15 seconds.
     */
    private fun waitFor(matcher: SemanticsMatcher) = composeRule.waitUntil(15_000) {
        composeRule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Opens the date picker of the [index]th person and goes back [decades] times ten years. */
    private fun pickBirth(index: Int, decades: Int) {
        // Index 0 is the first person and index 1 the second, in the order their fields are laid
        // out.
        composeRule.onAllNodesWithText("出生日期")[index].performClick()
        // The picker is taken to open on today, so each 前十年 tap moves the date back ten years.
        repeat(decades) { composeRule.onNode(hasText("前十年") and hasAnyAncestor(isDialog())).performClick() }
        composeRule.onNode(hasText("确定") and hasAnyAncestor(isDialog())).performClick()
    }

    @Test
    fun twoBirthsShowACompatibilityResultAndSaveIt() {
        // The value is discarded: the read only makes the JVM initialize whatever holds
        // bottomNavItems, as in the Bazi test.
        Screen.bottomNavItems
        composeRule.setContent {
            InkWashTheme {
                val nav = rememberNavController()
                NavHost(nav, startDestination = Screen.Hehun.route) {
                    composable(Screen.Hehun.route) { hehunContent(nav) }
                }
            }
        }
        val today = LocalDate.now()
        // Three decades back for the first person and two for the second give today minus 30 and
        // minus 20 years.
        pickBirth(0, 3)
        pickBirth(1, 2)
        // Each person's bazi shows as soon as the birth is set: the man's day stem among them.
        val man = BaziCalculator().calculate(today.minusYears(30), LocalTime.NOON)
        assertTrue(composeRule.onAllNodesWithText(man.dayPillar.stem.type.chinese).fetchSemanticsNodes().isNotEmpty())

        // The form's single scrollable node is scrolled until the start button comes into view.
        composeRule.onNode(hasScrollAction()).performScrollToNode(hasText("开始合婚分析"))
        composeRule.onNodeWithText("开始合婚分析").performClick()
        waitFor(hasText("合婚结果"))
        composeRule.onNodeWithText("十大维度综合评定").assertExists()
        // The level the stand-in gives for the same two births.
        val expected = JsonParser.parseString(
            OkHttpClient().newCall(
                Request.Builder().url("${standIn.server.url}/api/v1/bazi/hehun").post(
                    """{"person1BirthDate":"${today.minusYears(30)}","person1BirthTime":"12:00",
                       "person2BirthDate":"${today.minusYears(20)}","person2BirthTime":"12:00"}"""
                        .toRequestBody("application/json".toMediaType())
                ).build()
            ).execute().body!!.string()
        ).asJsonObject.getAsJsonObject("data")
        composeRule.onNodeWithText(expected.get("level").asString).assertExists()
        // The score must appear as its plain integer text.
        composeRule.onNodeWithText(expected.get("score").asInt.toString()).assertExists()

        // A birth picked after the result was not analysed: the saved record keeps the analysed births.
        composeRule.onAllNodesWithText("出生日期")[0].performScrollTo().performClick()
        // Moves the first birth back one month after the result, so the saved title shows whether
        // the new or the analysed date was used.
        composeRule.onNode(hasContentDescription("上月") and hasAnyAncestor(isDialog())).performClick()
        composeRule.onNode(hasText("确定") and hasAnyAncestor(isDialog())).performClick()
        composeRule.onNode(hasScrollAction()).performScrollToNode(hasText("保存合婚记录"))
        composeRule.onNodeWithText("保存合婚记录").performClick()
        waitFor(hasText("已保存"))
        // Exactly one record must exist, and its title uses the analysed dates as MM/dd. Only the
        // years differ, so with today 2025-03-10 the title is 合婚：03/10 × 03/10.
        val saved = HistoryManager.loadRecordsByType(standIn.context, ReadingType.HEHUN)
        assertEquals(1, saved.size)
        assertEquals("合婚：${today.minusYears(30).format(java.time.format.DateTimeFormatter.ofPattern("MM/dd"))} × " +
            today.minusYears(20).format(java.time.format.DateTimeFormatter.ofPattern("MM/dd")), saved[0].title)
    }
}
