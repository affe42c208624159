/*
 * Drives MainActivity through Compose semantics: tab navigation and per-tab back stacks, the
 * unread badge, opening a message from a notification intent, reaction to an auth failure, and
 * declining privacy consent. StandInRule points the app at a fresh stub server for each test.
 * Tests that get past consent call `ConsentManager.setAgreed` before `launch`, which then
 * dismisses the follow-up prompt. Push messages are created over the stub's HTTP endpoint. Waits
 * that depend on the network or push delivery use `waitUntil` with timeouts instead of a single
 * idle wait.
 */
package com.evvorio.app.presentation

import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.evvorio.app.StandInRule
import com.evvorio.app.data.AuthEventManager
import com.evvorio.app.data.ConsentManager
import com.evvorio.app.data.NotificationHelper
import com.evvorio.stubs.push
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: consent, the three tabs over AppNavHost and the unread badge, a notification tap and an auth failure. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Order 0 makes StandInRule the outer rule. The stub and keystore therefore exist before the
     * compose rule starts, and are torn down after it.
     */
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * The intent is optional so one test can launch with a notification extra, while the others
     * use a plain launch.
     */
    private fun launch(intent: Intent? = null): ActivityScenario<MainActivity> {
        val scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
        // Once consent is recorded, each launch shows a prompt with this button. Tapping it
        // uncovers the tabs.
        compose.onNodeWithText("暂不开启").performClick()
        return scenario
    }

    @Test
    fun startsOnHomeAndEachTabOpensItsRoot() {
        // Recording consent first keeps the privacy dialog from appearing.
        ConsentManager.setAgreed(standIn.context)
        launch().use {
            compose.onNodeWithText(TODAY).assertExists()
            compose.onNodeWithContentDescription("问卦").performClick()
            compose.onNodeWithText("故事问卦").assertExists()
            compose.onNodeWithContentDescription("我的").performClick()
            compose.onNodeWithText(PROFILE).assertExists()
            compose.onNodeWithContentDescription("首页").performClick()
            // Home shows no trace of the 问卦 screen, so each tab renders its own content.
            compose.onNodeWithText("故事问卦").assertDoesNotExist()
        }
    }

    /** A push message for [userId] through the stand-in's POST /stub/push. */
    private fun push(userId: Long) {
        // The stub delivers this message to `userId` as a push with the given title and content.
        val body = """{"userId":$userId,"title":"节气提醒","content":"今日冬至"}"""
        // A plain client reaches the stub directly, without the app's interceptors or token. The
        // response is closed to release the connection.
        OkHttpClient().newCall(
            Request.Builder().url("${standIn.server.url}/api/v1/stub/push")
                .post(body.toRequestBody("application/json".toMediaType())).build()
        ).execute().close()
    }

    /**
     * Unlike `assertExists`, this returns false instead of failing, which lets it serve as a
     * `waitUntil` condition.
     */
    private fun hasNode(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aTabShowsItsRootFromScreensPushedOverHome() {
        ConsentManager.setAgreed(standIn.context)
        launch().use {
            // The entry lies below the first screen of home, so it is scrolled into view before
            // the click.
            compose.onNodeWithText("设置命盘").performScrollTo().performClick()
            compose.onNodeWithText(PROFILE).assertExists()
            compose.onNodeWithContentDescription("首页").performClick()
            compose.onNodeWithText(TODAY).assertExists()
            // 签到 is filed under 我的.
            compose.onNodeWithText("每日签到").performScrollTo().performClick()
            compose.onNodeWithContentDescription("首页").performClick()
            compose.onNodeWithText(TODAY).assertExists()
            // The check-in screen is pushed over home a second time. This time 我的, not 首页, is
            // tapped to leave it.
            compose.onNodeWithText("每日签到").performScrollTo().performClick()
            compose.onNodeWithContentDescription("我的").performClick()
            // Tapping 我的 shows its root, not the check-in screen that was opened from home.
            compose.onNodeWithText(PROFILE).assertExists()
        }
    }

    @Test
    fun switchingTabsRestoresEachTabsScreen() {
        ConsentManager.setAgreed(standIn.context)
        launch().use {
            // 签簿 (历史记录), opened from 问卦, is filed under 我的: 问卦 shows its own screen.
            compose.onNodeWithContentDescription("问卦").performClick()
            // Here the 签簿 entry is reached from the story screen inside 问卦.
            compose.onNodeWithText("故事问卦").performClick()
            compose.onNodeWithText("查看签簿").performScrollTo().performClick()
            compose.onNodeWithContentDescription("问卦").performClick()
            compose.onNodeWithText("历史记录").assertDoesNotExist()
            // 我的 keeps its 历史记录 while 问卦 is shown.
            compose.onNodeWithContentDescription("我的").performClick()
            compose.onNodeWithText("历史记录").performScrollTo().performClick()
            // Switching away and back to 我的 below must restore 历史记录, not reset it to the profile
            // root.
            compose.onNodeWithContentDescription("问卦").performClick()
            compose.onNodeWithText("故事问卦").assertExists()
            compose.onNodeWithContentDescription("我的").performClick()
            compose.onNodeWithText("历史记录").assertExists()
            compose.onNodeWithText(PROFILE).assertDoesNotExist()
        }
    }

    @Test
    fun theUnreadBadgeGoesOnceTheMessagesAreRead() {
        ConsentManager.setAgreed(standIn.context)
        // The message is pushed before launch, so unread mail exists from the first screen.
        push(standIn.login().id)
        launch().use {
            // The badge appears once the unread count has loaded, so this waits for it for up to
            // ten seconds.
            compose.waitUntil(10_000) { hasNode(hasContentDescription("我的，有未读消息")) }
            compose.onNodeWithContentDescription("消息，有未读消息").performClick()
            compose.onNodeWithText("全部已读").performClick()
            // The check is whether the stub has marked every push as read, not what the screen
            // shows. The lock is needed because the stub's threads change the list.
            compose.waitUntil(10_000) { synchronized(standIn.server.push) { standIn.server.push.pushes.all { it.isRead } } }
            compose.onNodeWithContentDescription("返回").performClick()
            // The plain description means the 我的 tab has lost its unread suffix.
            compose.waitUntil(10_000) { hasNode(hasContentDescription("我的")) }
        }
    }

    @Test
    fun notificationTapOpensThatMessage() {
        ConsentManager.setAgreed(standIn.context)
        val user = standIn.login()
        push(user.id)
        // `single` also fails unless exactly one push exists on the stub.
        val id = synchronized(standIn.server.push) { standIn.server.push.pushes.single().id }
        val intent = Intent(standIn.context, MainActivity::class.java).putExtra(NotificationHelper.EXTRA_MESSAGE_ID, id)
        launch(intent).use {
            // The message's content appears on screen only after the activity has opened that
            // message from the intent extra.
            compose.waitUntil(5_000) { hasNode(hasText("今日冬至")) }
        }
    }

    @Test
    fun authFailureShowsLogin() {
        ConsentManager.setAgreed(standIn.context)
        launch().use {
            // The auth failure is raised directly on AuthEventManager, with no request involved.
            AuthEventManager.notifyAuthFailed(401001, "expired")
            compose.waitForIdle()
            // The registration entry appears on the login screen, which shows that the app reacted
            // to the event.
            compose.onNodeWithText("注册新账号").assertExists()
        }
    }

    @Test
    fun decliningThePrivacyConsentLeavesTheApp() {
        // This launch skips both `setAgreed` and the `launch` helper, so the privacy dialog is the
        // first thing shown.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var activity: MainActivity
            // The activity is captured now so that `isFinishing` can be read after the dialog
            // closes it.
            scenario.onActivity { activity = it }
            compose.onNodeWithText("不同意").performClick()
            compose.onNodeWithText("仍不同意,退出应用").performClick()
            compose.waitForIdle()
            // Declining twice ends with the activity finishing.
            assertTrue(activity.isFinishing)
        }
    }

    private companion object {
        /** The home header's date and the profile screen signed out. */
        val TODAY: String = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年M月d日"))
        const val PROFILE = "登录后可同步档案、签到领积分"
    }
}
