/*
 * Edits the profile of the logged-in account "moyan" and checks that a save lands in three places:
 * the server account, the device store behind UserProfileManager, and the screen after it is
 * composed again. The NavHost sits inside key(round), so incrementing round disposes it and
 * composes a fresh tab with new remembered state. The values shown after that must therefore have
 * been reloaded, not kept in memory.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.evvorio.app.StandInRule
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.profileContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.stubs.accounts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profile screen, as its navigation content shows it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    /**
     * Snapshot state, so a change made from the test triggers recomposition of the key block.
     */
    private var round by mutableIntStateOf(0)

    /**
     * Waits up to 30 seconds, because saving round-trips to the server.
     */
    private fun waitForText(text: String) = composeRule.waitUntil(30_000) {
        composeRule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun savedProfileIsKept() {
        standIn.login("moyan")
        composeRule.setContent {
            InkWashTheme {
                // A new round composes the tab afresh, as coming back to it does.
                key(round) {
                    val navController = rememberNavController()
                    NavHost(navController, startDestination = Screen.Profile.route) {
                        composable(Screen.Profile.route) { profileContent(navController) }
                    }
                }
            }
        }
        waitForText("生辰档案")
        composeRule.onNodeWithText("编辑").performClick()

        // The first text field of the editor takes the nickname. performTextReplacement overwrites
        // whatever was in it before.
        composeRule.onAllNodes(hasSetTextAction())[0].performTextReplacement("墨言")
        composeRule.onNodeWithText("女").performClick()
        // Province and city are each picked by opening their picker by its label. The confirm line
        // then names the chosen place used for the true solar time correction.
        composeRule.onNodeWithText("省份").performScrollTo().performClick()
        composeRule.onNodeWithText("浙江").performScrollTo().performClick()
        composeRule.onNodeWithText("城市").performScrollTo().performClick()
        composeRule.onNodeWithText("杭州").performScrollTo().performClick()
        composeRule.onNodeWithText("将按「浙江 杭州」真太阳时校正时柱").assertExists()
        composeRule.onNodeWithText("保存").performScrollTo().performClick()
        waitForText("档案已保存")

        // Kept on the account ...
        val account = standIn.server.accounts.find("moyan")!!
        // The account updates asynchronously after "档案已保存". The test waits for birthLocation to be
        // set before reading the other fields.
        composeRule.waitUntil(30_000) { account.birthLocation != null }
        assertEquals("墨言", account.nickname)
        assertEquals("FEMALE", account.gender)
        // The date was not edited in this test, so the account must still hold 1990-01-01.
        assertEquals("1990-01-01", account.birthDate)
        assertEquals("浙江 杭州", account.birthLocation)
        // ... on this device ...
        val saved = UserProfileManager.loadProfile(standIn.context)!!
        assertEquals("墨言", saved.name)
        assertEquals("杭州", saved.city)
        assertTrue(saved.locationConfirmed)
        // ... and shown again when the tab comes back.
        round++
        waitForText("1990年01月01日")
        // The place is shown as province and city joined by a space, matching the account value.
        composeRule.onNodeWithText("浙江 杭州").assertExists()
        // Index 0 is used because onNodeWithText would fail if several nodes read "女".
        composeRule.onAllNodesWithText("女")[0].assertExists()
    }
}
