/*
 * Shows liurenContent in a NavHost next to a Wenshi route that accepts an optional prefill query
 * argument and renders only placeholder text. The expected chart comes from calculateLiurenChart()
 * called just before the content is set, and the day pillar, month pillar and first line are
 * compared with what the screen shows. A click on the 问事 button must reach the placeholder. The
 * qualifiers fix the screen size used for layout.
 */
package com.evvorio.app.presentation.ui.screens.liuren

import androidx.compose.material3.Text
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.StandInRule
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.liurenContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The Liuren chart through liurenContent. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class LiurenScreenTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    @Test
    fun showsTheChartOfNowAndItsWenshiButtonNavigates() {
        val chart = calculateLiurenChart()
        Screen.bottomNavItems
        composeRule.setContent {
            InkWashTheme {
                val nav = rememberNavController()
                NavHost(nav, startDestination = Screen.Liuren.route) {
                    composable(Screen.Liuren.route) { liurenContent(nav) }
                    // Matches the Wenshi route with or without ?prefill=…; a nullable argument
                    // with a null default lets the bare route match too.
                    composable(
                        "${Screen.Wenshi.route}?prefill={prefill}",
                        arguments = listOf(navArgument("prefill") { nullable = true; defaultValue = null })
                    ) { Text("问事页") }
                }
            }
        }

        // Day and month are shown as stem then branch with no separator.
        composeRule.onNodeWithText(chart.dayStem.chinese + chart.dayBranch.chinese).assertExists()
        composeRule.onNodeWithText(chart.monthStem.chinese + chart.monthBranch.chinese).assertExists()
        // The first of sixLines is labelled 第1线, followed by two spaces and its description.
        composeRule.onNodeWithText("第1线  ${chart.sixLines[0].description}").assertExists()

        composeRule.onNodeWithText("问事：就此课追问").performScrollTo().performClick()
        // Navigation finishes asynchronously, so the test waits up to 5 seconds for the
        // placeholder.
        composeRule.waitUntil(5_000) { composeRule.onAllNodes(hasText("问事页")).fetchSemanticsNodes().isNotEmpty() }
    }
}
