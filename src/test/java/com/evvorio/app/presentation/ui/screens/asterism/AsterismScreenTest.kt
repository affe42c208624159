/*
 * Drives the asterism destination inside a NavHost that also registers the mansion detail route,
 * so tapping a mansion navigates for real. The test computes the day's on-duty mansion with
 * Mansions.onDuty and waits for its full name on screen. It then taps another Dragon mansion. The
 * expected detail text comes from XiuArea.detail for that same mansion and date, not from a
 * hard-coded string.
 */
package com.evvorio.app.presentation.ui.screens.asterism

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.evvorio.app.StandInRule
import com.evvorio.app.domain.utils.DragonAsterismData
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.asterismContent
import com.evvorio.app.presentation.ui.navigation.xiuDetailContent
import com.evvorio.app.presentation.ui.navigation.xiuNameArgument
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.stubs.Mansions
import com.evvorio.stubs.XiuArea
import java.time.LocalDate
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The asterism destination against the stand-in: the daily sign, and a mansion opening its detail page. */
@RunWith(RobolectricTestRunner::class)
class AsterismScreenTest {
    /**
     * Order 0 makes StandInRule the outer rule, so its server is running before the compose rule
     * sets up and is still up until the compose rule finishes.
     */
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * Polls the semantics tree until at least one node carries exactly this text. waitUntil throws
     * if 10 seconds pass first.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun showsTheDailySignAndAXiuTapOpensItsDetail() {
        // The graph holds only these two destinations, so the XiuDetail route is what the mansion
        // tap must resolve to.
        compose.setContent {
            InkWashTheme {
                val nav = rememberNavController()
                NavHost(nav, startDestination = Screen.Asterism.route) {
                    composable(Screen.Asterism.route) { asterismContent(nav) }
                    composable(
                        Screen.XiuDetail.route,
                        arguments = listOf(navArgument("xiuName", xiuNameArgument()))
                    ) { xiuDetailContent(nav) }
                }
            }
        }

        // The date is read once and used both for the on-duty mansion and for the expected detail,
        // so both expectations refer to the same day.
        val today = LocalDate.now()
        val onDuty = Mansions.onDuty(today)
        waitForText(onDuty.fullName)
        compose.onNodeWithText("今日星象签文").assertExists()

        // A Dragon mansion other than today's, so its name stands once on the page. The carousel
        // scrolls sideways: bring the page down to the section after it first.
        val mansion = DragonAsterismData.mansions.first { it.name != onDuty.name }
        compose.onNodeWithText("天象解读").performScrollTo()
        // onNodeWithText needs exactly one match; excluding the on-duty mansion keeps its name
        // from also appearing in the daily sign.
        compose.onNodeWithText(mansion.fullName).performClick()

        // detail returns a loosely typed map, so the nested contentBlocks map is cast unchecked;
        // the mansion is looked up by name through Mansions.byName.
        @Suppress("UNCHECKED_CAST")
        val blocks = XiuArea.detail(Mansions.byName(mansion.name)!!, today)["contentBlocks"] as Map<String, Map<String, Any?>>
        // The DUTY block's body appears only once the detail page has loaded the tapped mansion,
        // which proves the navigation carried the right xiuName.
        waitForText(blocks.getValue("DUTY")["body"] as String)
        compose.onNodeWithText("星宿详情").assertExists()
    }
}
