/*
 * Runs the family destiny screen as the logged-in account "family". It covers three flows: adding
 * and deleting members in the UI, the relation graph for members added through FamilyApiService,
 * and a child education reading paid for in points. Before every test, logIn empties
 * FamilyViewModel.Snapshot, resets its ownerId and logs in. Each action is checked both on screen
 * and against the server's family, accounts and points stores.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.StandInRule
import com.evvorio.app.data.AddFamilyMemberRequest
import com.evvorio.app.data.FamilyApiService
import com.evvorio.app.data.UserProfile
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.familyDestinyContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.stubs.accounts
import com.evvorio.stubs.family
import com.evvorio.stubs.points
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The family destiny jobs through familyDestinyContent, against the stand-in, as a registered user. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class FamilyDestinyTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    @Before
    fun logIn() {
        // The view model's snapshot outlives a screen: start every test without the last one's members.
        FamilyViewModel.Snapshot.clear()
        // The owner is reset along with the entries, so neither the members nor their owner carry
        // into the next test.
        FamilyViewModel.Snapshot.ownerId = null
        standIn.login("family")
    }

    private fun waitFor(matcher: SemanticsMatcher) = composeRule.waitUntil(15_000) {
        composeRule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** A member's card in the list: the one node with the name that takes a click. */
    private fun memberCard(name: String) = hasText(name) and hasClickAction()

    private fun showFamily() {
        // The value is discarded. The read only forces Screen's initialization before routes are
        // used.
        Screen.bottomNavItems
        composeRule.setContent {
            InkWashTheme {
                val nav = rememberNavController()
                NavHost(nav, startDestination = Screen.FamilyDestiny.route) {
                    composable(Screen.FamilyDestiny.route) { familyDestinyContent(nav) }
                }
            }
        }
    }

    /**
     * Opens the add sheet, types into its only text field (onNode fails if there are more than
     * one), picks the relation by its label and submits.
     */
    private fun addMember(name: String, relation: String) {
        composeRule.onNodeWithText("添加成员").performClick()
        waitFor(hasText("添加家庭成员"))
        composeRule.onNode(hasSetTextAction()).performTextInput(name)
        composeRule.onNodeWithText(relation).performClick()
        composeRule.onNodeWithText("提交").performScrollTo().performClick()
        // The sheet closes once the member is added; the card then shows the name.
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(hasText("添加家庭成员")).fetchSemanticsNodes().isEmpty() }
        // The sheet must close before this wait. Otherwise the name typed into the field could
        // satisfy it in place of the new card.
        waitFor(hasText(name))
    }

    @Test
    fun addTwoMembersThenDeleteOne() {
        showFamily()
        // The empty state must show first, so both members found below come from this test.
        waitFor(hasText("还没有家庭成员", substring = true))
        addMember("张父", "父亲")
        addMember("张母", "母亲")
        composeRule.onNode(memberCard("张父")).assertExists()
        composeRule.onNode(memberCard("张母")).assertExists()
        // Two additions in the UI must give exactly two members on the server.
        assertEquals(2, standIn.server.family.members.size)

        composeRule.onNode(memberCard("张父")).performTouchInput { longClick() }
        composeRule.onNodeWithContentDescription("删除").performClick()
        waitFor(hasText("确定删除「张父」吗？"))
        composeRule.onNodeWithText("删除").performClick()
        // The match is exact, so the dialog sentence that contains the name does not count. This
        // waits for the card itself to leave.
        composeRule.waitUntil(15_000) {
            composeRule.onAllNodes(hasText("张父")).fetchSemanticsNodes().isEmpty()
        }
        composeRule.onNode(memberCard("张母")).assertExists()
        // Only the remaining member is left on the server.
        assertEquals(listOf("张母"), standIn.server.family.members.map { it.name })
    }

    @Test
    fun relationGraphListsTheMembers() {
        // The own birth is only on the phone: the graph asks for it, the screen sends it to the account and redraws.
        UserProfileManager.saveProfile(
            UserProfile(birthYear = 1990, birthMonth = 5, birthDay = 20, birthHour = 8, birthMinute = 0),
            standIn.context
        )
        // Members are added through the API before composing, so the first load already has them.
        // The mother is added with a null birth time.
        FamilyApiService.addMember(AddFamilyMemberRequest("张父", "FATHER", "1962-03-08", "06:30", "MALE", null)).getOrThrow()
        FamilyApiService.addMember(AddFamilyMemberRequest("张母", "MOTHER", "1964-11-02", null, "FEMALE", null)).getOrThrow()
        showFamily()
        waitFor(hasText("家庭关系图"))
        // The graph heading has appeared by now, so the screen must already have pushed the
        // locally saved 1990-05-20 to the account.
        assertEquals("1990-05-20", standIn.server.accounts.find("family")!!.birthDate)
        composeRule.onNodeWithText("我").assertExists()
        // Each pair label joins the account name and the member name with "↔".
        composeRule.onNodeWithText("family↔张父").assertExists()
        composeRule.onNodeWithText("family↔张母").assertExists()
        composeRule.onNodeWithText("全家日主五行", substring = true).assertExists()
    }

    @Test
    fun childEducationIsRefusedWhenPointsAreShortAndShownWhenPaid() {
        // One son with a full birth date and time is added through the API, so the screen offers
        // his education reading.
        FamilyApiService.addMember(AddFamilyMemberRequest("小明", "SON", "2018-03-01", "09:00", "MALE", null)).getOrThrow()
        showFamily()
        waitFor(hasText("80积分解锁"))
        composeRule.onNodeWithText("80积分解锁").performScrollTo().performClick()
        composeRule.onNodeWithText("确认解锁").performClick()
        // The account starts with no points, so the unlock is refused. The message states the 80
        // needed, the 0 held and the 80 short.
        waitFor(hasText("积分不足：需要80积分，当前0积分，还差80积分"))

        val account = standIn.server.accounts.find("family")!!
        // Awards 200 points directly on the server, bypassing the UI, so the next unlock attempt
        // can succeed.
        standIn.server.points.awardOncePerDay(account, 200, "测试", "测试积分")
        composeRule.onNodeWithText("积分不足", substring = true).performScrollTo().performClick()
        composeRule.onNodeWithText("80积分解锁").performScrollTo().performClick()
        composeRule.onNodeWithText("确认解锁").performClick()
        waitFor(hasText("先天性格：", substring = true))
        waitFor(hasText("已解锁"))
        // The account's point records must add up to the 200 awarded minus the 80 spent, which is
        // 120.
        assertEquals(120, standIn.server.points.of(account.id).sumOf { it.points })
    }
}
