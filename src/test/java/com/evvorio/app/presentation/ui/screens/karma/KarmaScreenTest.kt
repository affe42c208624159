/*
 * Runs the karma screen through karmaContent against StandInRule's server, with a user logged in
 * by @Before. Tests set up state through KarmaApiService before or after showKarma, then check the
 * screen's messages and list rows, and sometimes the server's own records. The helpers read
 * callback results right after each call, so they depend on KarmaApiService running its callbacks
 * before returning. Matchers use the unmerged tree, so each text node can be found by itself.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.material3.Text
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.StandInRule
import com.evvorio.app.data.KarmaActionItem
import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaRecord
import com.evvorio.app.data.KarmaRecordRequest
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.karmaContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The karma jobs through the screen as karmaContent shows it, against the stand-in server started
 * in-process, as a user registered there.
 */
@RunWith(AndroidJUnit4::class)
class KarmaScreenTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    /**
     * Read once per test instance; the calendar and history tests build their expected text from
     * it, and LocalDate.toString gives yyyy-MM-dd.
     */
    private val today = LocalDate.now()

    @Before
    fun logIn() {
        standIn.login("karma_user")
    }

    private fun showKarma() {
        composeRule.setContent {
            InkWashTheme {
                val navController = rememberNavController()
                NavHost(navController, startDestination = Screen.Karma.route) {
                    composable(Screen.Karma.route) { karmaContent(navController) }
                    // A plain text destination, so the screen can still navigate to the login
                    // route.
                    composable(Screen.Login.route) { Text("登录页") }
                }
            }
        }
    }

    private fun waitFor(matcher: SemanticsMatcher) = composeRule.waitUntil(15_000) {
        // useUnmergedTree = true matches a text on its own node even inside a row that merges its
        // children's semantics.
        composeRule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitGone(matcher: SemanticsMatcher) = composeRule.waitUntil(15_000) {
        composeRule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
    }

    /** Waits until the list holds a node of [matcher] and scrolls it into view. */
    private fun showInList(matcher: SemanticsMatcher) = composeRule.waitUntil(15_000) {
        // runCatching turns a failed scroll, when the list or node is not there yet, into false so
        // waitUntil tries again; going back to index 0 first gives each attempt the same starting
        // point.
        runCatching {
            composeRule.onNode(hasScrollAction()).performScrollToIndex(0).performScrollToNode(matcher)
        }.isSuccess
    }

    /** A good deed outside today's challenge, so its points carry no bonus. */
    private fun plainGoodDeed(): KarmaActionItem {
        // Collects the recommended action plus each alternative's actionType; c!! fails the test
        // if the server sends no challenge.
        var challengeTypes = emptySet<String>()
        KarmaApiService.getDailyChallenge { c ->
            challengeTypes = setOf(c!!.recommendedAction) + c.alternativeActions.orEmpty().map { it.actionType }
        }
        var deeds = emptyList<KarmaActionItem>()
        // Flattens every good-action group into one list.
        KarmaApiService.getActions { list -> deeds = list!!.goodActions.flatMap { it.actions } }
        // first throws NoSuchElementException if every good deed is in the challenge set.
        return deeds.first { it.actionType !in challengeTypes }
    }

    private fun record(actionType: String, date: LocalDate? = null): KarmaRecord {
        var record: KarmaRecord? = null
        // date?.toString() sends null when no date is given, and a yyyy-MM-dd string otherwise.
        KarmaApiService.recordAction(KarmaRecordRequest(actionType, recordDate = date?.toString())) { record = it }
        // Fails if the callback gave null or had not run by the time recordAction returned.
        return record!!
    }

    @Test
    fun recordingADeedRaisesTheScore() {
        val deed = plainGoodDeed()
        showKarma()
        // Waiting for 今日 0 makes sure the summary has loaded before the deed is clicked.
        showInList(hasText("今日 0"))

        showInList(hasText(deed.name))
        composeRule.onNode(hasText(deed.name)).performClick()

        // Built from the deed itself: a deed worth 3 points gives +3 after its quoted name.
        waitFor(hasText("已记录「${deed.name}」+${deed.points}"))
        showInList(hasText("今日 +${deed.points}"))
        showInList(hasText(deed.name) and hasText("今日已记"))
    }

    @Test
    fun theSameDeedAgainIsAlreadyDone() {
        val deed = plainGoodDeed()
        showKarma()
        showInList(hasText(deed.name))
        // Recorded elsewhere after the screen loaded: the server refuses the screen's repeat with 409.
        record(deed.actionType)

        composeRule.onNode(hasText(deed.name)).performClick()

        waitFor(hasText("今日已完成「${deed.name}」"))
        var todays = emptyList<KarmaRecord>()
        KarmaApiService.getDailyRecords(null) { todays = it }
        // Only the record made through the API exists, so the screen's repeat did not add a second
        // one.
        assertEquals(1, todays.size)
    }

    @Test
    fun deletingTodaysRecord() {
        val deed = plainGoodDeed()
        // Recorded before showKarma, so the first load already lists today's record with its undo
        // button.
        record(deed.actionType)
        showKarma()
        showInList(hasText("撤销") and hasClickAction())

        composeRule.onNode(hasText("撤销") and hasClickAction()).performClick()
        waitFor(hasText("撤销记录"))
        // Limiting the match to nodes inside the dialog picks its confirm button, not the row's 撤销
        // behind it.
        composeRule.onNode(hasText("撤销") and hasAnyAncestor(isDialog())).performClick()

        waitFor(hasText("已撤销「${deed.name}」"))
        waitGone(hasText("今日记录"))
        // The summary is read again, so the score no longer counts the deleted record.
        showInList(hasText("今日 0"))
        var todays = listOf<KarmaRecord>()
        KarmaApiService.getDailyRecords(null) { todays = it }
        assertTrue(todays.isEmpty())
    }

    @Test
    fun creatingAndCancellingAVow() {
        showKarma()
        showInList(hasText("功德愿池"))
        composeRule.onNode(hasText("发愿") and hasClickAction()).performClick()

        // The first text field inside the dialog gets the vow text.
        composeRule.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog())).onFirst().performTextInput("每日一善")
        composeRule.onNode(hasText("立愿")).performClick()

        waitFor(hasText("发愿「每日一善」已立"))
        showInList(hasText("每日一善"))
        composeRule.onNode(hasText("取消") and hasClickAction()).performClick()
        // The row's 取消 opens a confirmation, and its 取消发愿 button does the cancel.
        composeRule.onNode(hasText("取消发愿") and hasClickAction()).performClick()

        waitFor(hasText("发愿已取消"))
        waitGone(hasText("每日一善"))
    }

    @Test
    fun theCalendarShowsTodaysCount() {
        val deed = plainGoodDeed()
        record(deed.actionType)
        // A second, different action: KIND_WORDS, or GIVE_WAY if the deed already is KIND_WORDS,
        // so today has exactly two records.
        record("KIND_WORDS".takeIf { it != deed.actionType } ?: "GIVE_WAY")
        showKarma()
        // The cell's description is the ISO date, a space, then the count and 件; two records give
        // "<date> 2件".
        val todayCell = hasContentDescription("$today 2件")

        showInList(todayCell)
        composeRule.onNode(todayCell).performClick()

        waitFor(hasText("$today · 2 件"))
    }

    @Test
    fun historyPages() {
        (1..25).forEach { record("KIND_WORDS", today.minusDays(it.toLong())) }
        showKarma()
        showInList(hasText("历史记录"))

        composeRule.onNode(hasText("历史记录")).performClick()
        // Day 20 shown and day 21 absent means the first page holds 20 records, days 1 to 20.
        showInList(hasText(today.minusDays(20).toString()))
        assertTrue(
            composeRule.onAllNodes(hasText(today.minusDays(21).toString())).fetchSemanticsNodes().isEmpty()
        )

        showInList(hasText("加载更多"))
        composeRule.onNode(hasText("加载更多")).performClick()
        // One more page brings day 25, and the load-more button must then vanish, so the remaining
        // 5 records fill the second page.
        showInList(hasText(today.minusDays(25).toString()))
        waitGone(hasText("加载更多"))
    }
}
