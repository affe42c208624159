package com.evvorio.app.presentation.ui.screens.checkin

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.evvorio.app.StandInRule
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.checkinContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.stubs.points
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The check-in screen, as its navigation content shows it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class CheckinScreenTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    private var round by mutableIntStateOf(0)

    private fun show() = composeRule.setContent {
        InkWashTheme {
            // A new round composes the screen afresh, as coming back to it does.
            key(round) {
                val navController = rememberNavController()
                NavHost(navController, startDestination = Screen.Checkin.route) {
                    composable(Screen.Checkin.route) { checkinContent(navController) }
                }
            }
        }
    }

    private fun waitForText(text: String) = composeRule.waitUntil(30_000) {
        composeRule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun checkInEarnsPointsAndASecondCheckInEarnsNone() {
        val user = standIn.login("qiandao")
        show()
        waitForText("每日签到")

        composeRule.onNodeWithText("点击卡片即可签到").performClick()
        waitForText("获得 10 积分")
        // The reward overlay goes away on a tap; the balance shows what the server now holds.
        composeRule.onNodeWithText("轻触关闭", substring = true).performClick()
        waitForText("10")
        assertEquals(10, standIn.server.points.of(user.id).sumOf { it.points })

        // Back on the screen the same day: today's check-in is known, and another tap earns nothing.
        round++
        waitForText("已签到")
        composeRule.onNodeWithText("明日再来签到吧！").assertExists()
        composeRule.onNodeWithText("点击卡片即可签到").performClick()
        composeRule.waitForIdle()
        assertEquals(1, standIn.server.points.of(user.id).size)
        assertEquals(0, composeRule.onAllNodes(hasText("获得", substring = true)).fetchSemanticsNodes().size)
        composeRule.onNodeWithText("10").assertExists()
    }
}
