/*
 * Drives fortuneContent in a NavHost. Its Profile, Asterism and Wenshi destinations are text
 * placeholders, so navigation is seen by which text appears. The Wenshi placeholder prints its
 * prefill argument, which lets the test read what the ask button passed. One test saves a profile
 * first and walks the categories and the ask flow. The other saves none and follows the prompt to
 * the profile page.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import androidx.compose.material3.Text
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.evvorio.app.StandInRule
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.presentation.ui.navigation.NullableArgument
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.fortuneContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The fortune destination against the stand-in: today's categories, asking Wenshi, and the no-profile path. */
@RunWith(RobolectricTestRunner::class)
class FortuneScreenTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private fun showFortune() = compose.setContent {
        InkWashTheme {
            val nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Fortune.route) {
                composable(Screen.Fortune.route) { fortuneContent(nav) }
                // Plain text destinations stand where the real screens would be, so reaching them
                // is checked by their text alone.
                composable(Screen.Profile.route) { Text("我的页") }
                composable(Screen.Asterism.route) { Text("星象页") }
                // The prefill query argument uses NullableArgument, and the placeholder shows it
                // after 问事：.
                composable(
                    "${Screen.Wenshi.route}?prefill={prefill}",
                    arguments = listOf(navArgument("prefill", NullableArgument))
                ) { Text("问事：${it.arguments?.getString("prefill")}") }
            }
        }
    }

    @Test
    fun todayShowsCategoriesAndAskPassesPrefill() {
        val profile = UserProfileManager.createProfile(
            "测试", Gender.MALE, LocalDate.of(1990, 5, 17), LocalTime.of(8, 30), null, null
        )
        // The profile is saved before composing, so fortuneContent finds it on first load.
        UserProfileManager.saveProfile(profile, standIn.context)
        showFortune()

        // The content is ready once 七日走势 appears.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("七日走势")).fetchSemanticsNodes().isNotEmpty() }
        // onNode requires exactly one scrollable container, and that list holds all the sections.
        val list = compose.onNode(hasScrollToNodeAction())
        // performScrollToNode fails when no child matches, so every category heading must exist.
        listOf("分项运势", "事业", "财运", "感情", "健康").forEach { list.performScrollToNode(hasText(it)) }

        list.performScrollToNode(hasText("事业"))
        compose.onNodeWithText("事业").performClick()
        list.performScrollToNode(hasText("问事：事业"))
        // The 问事：事业 button only comes after 事业 is tapped, and tapping it navigates to the Wenshi
        // placeholder.
        compose.onNodeWithText("问事：事业").performClick()

        // The prefill starts with 今日事业运势「, so a substring match checks the category reached the
        // argument.
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasText("问事：今日事业运势「", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun withoutProfileTheProfileCallbackFires() {
        // No profile is saved here, so the screen shows its prompt instead of today's fortune.
        showFortune()

        compose.onNodeWithText("尚未填写出生信息").assertExists()
        compose.onNodeWithText("去填写").performClick()
        compose.onNodeWithText("我的页").assertExists()
    }
}
