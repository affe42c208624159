/*
 * Shows the user's own natal chart after logging in and saving a female birth on 1995-10-03 at
 * 14:40 to the device profile. The expected pillars and day master are computed by BaziCalculator
 * for that same birth, so the test checks that the screen renders the chart for the saved profile.
 * It then waits for the shensha section, which depends on the server's reply.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.StandInRule
import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.data.UserProfile
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.baziChartContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The own natal chart through baziChartContent, from the saved profile, with the shensha of the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class BaziChartTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    @Test
    fun showsThePillarsOfTheSavedProfile() {
        standIn.login("chart")
        UserProfileManager.saveProfile(
            UserProfile(gender = "FEMALE", birthYear = 1995, birthMonth = 10, birthDay = 3, birthHour = 14, birthMinute = 40),
            standIn.context
        )
        // The value is discarded. The read only forces Screen's initialization before the NavHost
        // reads any route.
        Screen.bottomNavItems
        composeRule.setContent {
            InkWashTheme {
                val nav = rememberNavController()
                NavHost(nav, startDestination = Screen.BaziChart.route) {
                    composable(Screen.BaziChart.route) { baziChartContent(nav) }
                }
            }
        }
        // Date, time and gender match the saved profile exactly. If the profile above changes,
        // this call must change with it.
        val chart = BaziCalculator().calculate(LocalDate.of(1995, 10, 3), LocalTime.of(14, 40), Gender.FEMALE)
        // Each pillar is expected as its stem glyph followed directly by its branch glyph, with no
        // separator.
        listOf(chart.yearPillar, chart.monthPillar, chart.dayPillar, chart.hourPillar).forEach {
            // The summary row names each pillar (a dayun or flowing year may repeat the same stem-branch).
            composeRule.onAllNodesWithText(it.stem.chinese + it.branch.chinese).onFirst().assertExists()
        }
        // The day master label is part of a longer text, hence the substring match.
        composeRule.onNodeWithText("日主${chart.dayMaster.chinese}", substring = true).assertExists()
        // The shensha come from the stand-in's /bazi/calculate for the same birth.
        composeRule.waitUntil(15_000) {
            composeRule.onAllNodes(hasText("神煞方位")).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
