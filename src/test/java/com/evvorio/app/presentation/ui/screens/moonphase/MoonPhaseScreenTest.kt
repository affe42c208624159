/*
 * Drives the moon phase destination under Robolectric by hosting moonPhaseContent as the only
 * route of a NavHost that declares the focusPersonality argument. StandInRule runs before the
 * compose rule, so its login, context and server exist before anything composes. The first test
 * reads today's phase name and age from MoonPhase, then makes a wish and finds it sealed in the
 * expanded history. The second test saves a birth whose day master is controlled by today's phase
 * element, and expects the matching wellness line.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.evvorio.app.StandInRule
import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.data.UserProfile
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.focusPersonalityArgument
import com.evvorio.app.presentation.ui.navigation.moonPhaseContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.stubs.MoonPhase
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The moon phase destination against the stand-in: today's phase, a wish that lands in the history, and the
 * personal wellness of a day master.
 */
@RunWith(RobolectricTestRunner::class)
class MoonPhaseScreenTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * Polls for up to 10 seconds until at least one node carries the text. With substring set, a
     * fragment of a longer label also counts.
     */
    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun showMoonPhase() {
        compose.setContent {
            InkWashTheme {
                val nav = rememberNavController()
                // The start route is the one createRoute() builds. It is matched against the
                // registered route pattern, which carries the focusPersonality argument.
                NavHost(nav, startDestination = Screen.MoonPhase.createRoute()) {
                    composable(
                        Screen.MoonPhase.route,
                        arguments = listOf(navArgument("focusPersonality", focusPersonalityArgument()))
                    ) { moonPhaseContent(nav) }
                }
            }
        }
    }

    @Test
    fun showsTodaysPhaseAndAMadeWishAppearsInTheHistory() {
        standIn.login("moonuser")
        showMoonPhase()

        // The expected phase comes from the same MoonPhase helpers for today's date, so the test
        // follows the calendar rather than a fixed phase.
        val age = MoonPhase.age(LocalDate.now())
        waitForText(MoonPhase.chinese(age))
        // The age is rounded to one decimal before formatting. For example, an age of 12.347 gives
        // round(123.47) = 123, then 12.3, so the label is "月龄 12.3 天".
        compose.onNodeWithText("月龄 ${"%.1f".format(Math.round(age * 10) / 10.0)} 天").assertExists()

        // onNode requires exactly one node with a set-text action, so the wish field must be the
        // screen's only text input. The scroll brings it into view first.
        compose.onNode(hasSetTextAction()).performScrollTo().performTextInput("愿月下清明")
        compose.onNodeWithText("许愿").performScrollTo().performClick()
        waitForText("已封存：「愿月下清明」")

        // The history stays collapsed until "展开" is clicked. After that, the sealed wish shows
        // with its "封存中" state and the count reads one wish.
        compose.onNodeWithText("展开").performScrollTo().performClick()
        waitForText("「愿月下清明」　封存中", substring = true)
        compose.onNodeWithText("共 1 愿", substring = true).assertExists()
    }

    @Test
    fun personalWellnessReadsTheElementThatControlsTheDayMaster() {
        // A day master that today's phase element controls: two steps on in the generating cycle.
        val cycle = listOf("WOOD", "FIRE", "EARTH", "METAL", "WATER")
        // Two steps on from today's element, with wrap-around. For example, EARTH at index 2 gives
        // (2+2)%5 = 4, WATER, and METAL at index 3 wraps to WOOD at index 0.
        val dayMaster = cycle[(cycle.indexOf(MoonPhase.element(MoonPhase.age(LocalDate.now()))) + 2) % 5]
        // Walks forward one day at a time from 1995-03-08. The sequence is endless, so first()
        // stops only at a day whose noon day-pillar stem has that element.
        val birth = generateSequence(LocalDate.of(1995, 3, 8)) { it.plusDays(1) }
            .first { BaziCalculator().calculate(it, LocalTime.NOON).dayPillar.stem.element.name == dayMaster }
        // No login is made here. The profile goes straight into device storage through
        // standIn.context before composing.
        UserProfileManager.saveProfile(
            UserProfile(birthYear = birth.year, birthMonth = birth.monthValue, birthDay = birth.dayOfMonth, birthHour = 12),
            standIn.context
        )
        showMoonPhase()
        // The expected line names the controlling relation, a score of 45 and the "逆" mark. A
        // substring match allows for the rest of the label.
        waitForText("月令克我，宜守 · 45 分 逆", substring = true)
    }
}
