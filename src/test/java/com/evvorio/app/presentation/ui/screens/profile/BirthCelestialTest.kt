/*
 * Checks the sky-at-birth screen for a profile born on 1988-02-02 at hour 3, saved without any
 * login. The expected text is derived in the test: the moon age for the birth date goes through
 * MoonPhaseCalculator.MoonPhase.fromAge, and the resulting phase is turned into text by
 * getMoonDescription. The screen is therefore tied to those calculations rather than to a fixed
 * string.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.StandInRule
import com.evvorio.app.data.UserProfile
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.domain.utils.MoonPhaseCalculator
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.birthCelestialContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import java.time.LocalDate
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The sky at birth through birthCelestialContent, from the saved profile. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class BirthCelestialTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    @Test
    fun showsTheMoonOfTheBirthDate() {
        // Only the date feeds the moon age below. The hour is saved but plays no part in the
        // expected text.
        val birth = LocalDate.of(1988, 2, 2)
        UserProfileManager.saveProfile(
            UserProfile(birthYear = birth.year, birthMonth = birth.monthValue, birthDay = birth.dayOfMonth, birthHour = 3),
            standIn.context
        )
        // The value is discarded. The read only forces Screen's initialization before routes are
        // used.
        Screen.bottomNavItems
        composeRule.setContent {
            InkWashTheme {
                val nav = rememberNavController()
                NavHost(nav, startDestination = Screen.BirthCelestial.route) {
                    composable(Screen.BirthCelestial.route) { birthCelestialContent(nav) }
                }
            }
        }
        val phase = MoonPhaseCalculator.MoonPhase.fromAge(MoonPhaseCalculator.getMoonAge(birth))
        // Waits up to 15 seconds for the description to appear. A substring match is used because
        // the description sits inside a longer block.
        composeRule.waitUntil(15_000) {
            composeRule.onAllNodes(hasText(getMoonDescription(phase), substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        // The heading is checked only after the description has appeared, so it is asserted
        // against the loaded screen.
        composeRule.onNodeWithText("出生天象").assertExists()
    }
}
