/*
 * Runs the fortune-stick flow through storyFortuneContent under Robolectric, inside a NavHost
 * whose only other destination is a plain History text. The rule order puts StandInRule outside
 * the compose rule, and @Before logs in before it sets the content. Each test starts a draw with a
 * held press on the tube, then polls for its result text. The tests check three things: saving
 * sends exactly one entry to the history API, a draw after the cooldown prefs are cleared can be
 * saved again, and a second draw inside the cooldown is refused.
 */
package com.evvorio.app.presentation.ui.screens.storyfortune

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
import com.evvorio.app.StandInRule
import com.evvorio.app.data.IChingApi
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.storyFortuneContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The fortune-stick screen, as its navigation content shows it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StoryFortuneScreenTest {
    /**
     * Order 0 makes this the outer rule, so it starts before the compose rule and finishes after
     * it.
     */
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    @Before
    fun show() {
        // The account is logged in before anything is composed, so the screen never composes
        // without it; the first test later reads this account's history back.
        standIn.login("lingqian")
        composeRule.setContent {
            InkWashTheme {
                val navController = rememberNavController()
                NavHost(navController, startDestination = Screen.StoryFortune.route) {
                    composable(Screen.StoryFortune.route) { storyFortuneContent(navController) }
                    // History is a plain Text, so a navigation there succeeds without composing
                    // any history screen.
                    composable(Screen.History.route) { Text("签簿页") }
                }
            }
        }
    }

    /** Holds the tube long enough to shake it, then lets go. */
    private fun shakeTube() {
        // The press is held for 800 ms of event time before release, which a performClick tap
        // would not do.
        composeRule.onNodeWithText("诚心摇签").performTouchInput {
            down(center)
            advanceEventTime(800)
            up()
        }
    }

    /**
     * Polls for up to 20 s until some node's text equals the given text exactly, since hasText
     * here does not match substrings.
     */
    private fun waitForText(text: String) = composeRule.waitUntil(20_000) {
        composeRule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun drawShowsAStickAndSavingPutsItInTheHistory() {
        shakeTube()
        // The result title appearing marks a finished draw.
        waitForText("求得签文")

        composeRule.onNodeWithText("保存此签").performScrollTo().performClick()
        waitForText("已保存成功")

        // getOrThrow rethrows a failed call, and single() fails unless the history holds exactly
        // one entry.
        val saved = IChingApi.getLingqianHistory().getOrThrow().content.single()
        // The saved stick is the one on screen.
        composeRule.onNodeWithText(saved.lingqian!!.title).assertExists()
        // Both checks throw if the saved entry carries no lingqian.
        composeRule.onNodeWithText(saved.lingqian!!.fortune).assertExists()
    }

    @Test
    fun aNewDrawAfterASavedOneCanBeSaved() {
        shakeTube()
        waitForText("求得签文")
        composeRule.onNodeWithText("保存此签").performScrollTo().performClick()
        waitForText("已保存成功")

        // Once the cooldown has passed, 再求一签 draws a stick that is not saved yet.
        standIn.context.getSharedPreferences("lingqian_cooldown_prefs", 0).edit().clear().commit()
        // Advancing the compose main clock runs the frames and delays due in the next 1.5 s before
        // 再求一签 is tapped.
        composeRule.mainClock.advanceTimeBy(1_500)
        composeRule.onNodeWithText("再求一签").performScrollTo().performClick()
        // performScrollTo throws when no node has the text, so this also asserts the form is back.
        composeRule.onNodeWithText("诚心摇签").performScrollTo()
        shakeTube()
        waitForText("求得签文")
        // The save button showing again means the fresh draw is not yet saved.
        composeRule.onNodeWithText("保存此签").performScrollTo().assertIsDisplayed()
    }

    @Test
    fun secondDrawInsideTheCooldownIsRefused() {
        shakeTube()
        waitForText("求得签文")
        // Leaves the result through the node described as 返回; the wait that follows confirms the
        // form is back.
        composeRule.onNodeWithContentDescription("返回").performClick()
        waitForText("诚心摇签")

        // The tube does not draw again, and the form shows why.
        shakeTube()
        // Five seconds of test clock pass before checking, so a delayed result would have had time
        // to appear.
        composeRule.mainClock.advanceTimeBy(5_000)
        composeRule.onNodeWithText("静候片刻…").assertExists()
        assertEquals(0, composeRule.onAllNodes(hasText("求得签文")).fetchSemanticsNodes().size)
        // Matched as a substring, so any form text that contains 请稍候 passes.
        composeRule.onNode(hasText("请稍候", substring = true)).performScrollTo().assertIsDisplayed()
    }
}
