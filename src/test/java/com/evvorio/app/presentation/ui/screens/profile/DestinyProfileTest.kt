/*
 * Checks that the destiny portrait recovers from one failed load. The server's failNextProfiles
 * counter is set to one before composing. The first portrait request uses it up, and the screen
 * shows its failure text. The retry button then loads the portrait. The test checks the heading
 * against BaziCalculator's day master for the saved birth, then switches to the 事业 tab and waits
 * for its section.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.StandInRule
import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.data.UserProfile
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.destinyProfileContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.stubs.profileCharts
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The destiny portrait through destinyProfileContent, against the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class DestinyProfileTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    /**
     * Searches the unmerged semantics tree, so text nested inside merged cards or buttons is
     * matched node by node. Polls for up to 15 seconds.
     */
    private fun waitFor(matcher: SemanticsMatcher) = composeRule.waitUntil(15_000) {
        composeRule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun portraitLoadsAfterARetryWhenTheServerFailsFirst() {
        UserProfileManager.saveProfile(
            UserProfile(gender = "FEMALE", birthYear = 1992, birthMonth = 8, birthDay = 16, birthHour = 21, birthMinute = 15),
            standIn.context
        )
        // The counter is set before setContent, so the very first portrait request is the one that
        // fails.
        standIn.server.profileCharts.failNextProfiles.set(1)
        Screen.bottomNavItems
        composeRule.setContent {
            InkWashTheme {
                val nav = rememberNavController()
                NavHost(nav, startDestination = Screen.DestinyProfile.route) {
                    composable(Screen.DestinyProfile.route) { destinyProfileContent(nav) }
                }
            }
        }
        waitFor(hasText("命格画像加载失败"))
        // A counter back at zero shows the failure came from the request that used it up, and not
        // from some other error.
        assertEquals(0, standIn.server.profileCharts.failNextProfiles.get())

        // Retry sends a fresh request, which now succeeds because no failures are left.
        composeRule.onNodeWithText("重试").performClick()
        waitFor(hasText("性格底色"))
        // The day master of the saved birth heads the portrait.
        val dayMaster = BaziCalculator().calculate(LocalDate.of(1992, 8, 16), LocalTime.of(21, 15)).dayMaster
        // The heading is the day master glyph, then " · ", then the name of its element.
        composeRule.onNodeWithText("${dayMaster.chinese} · ${dayMaster.element.chinese}").assertExists()
        composeRule.onNodeWithText("事业").performClick()
        waitFor(hasText("事业方向"))
    }
}
