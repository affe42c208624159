package com.evvorio.app.presentation

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

/** The start: consent, the three tabs over AppNavHost, a notification tap and an auth failure. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private fun launch(intent: Intent? = null): ActivityScenario<MainActivity> {
        val scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
        compose.onNodeWithText("暂不开启").performClick()
        return scenario
    }

    @Test
    fun startsOnHomeAndEachTabOpensItsRoot() {
        ConsentManager.setAgreed(standIn.context)
        launch().use {
            compose.onNodeWithText(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年M月d日"))).assertExists()
            compose.onNodeWithContentDescription("问卦").performClick()
            compose.onNodeWithText("故事问卦").assertExists()
            compose.onNodeWithContentDescription("我的").performClick()
            compose.onNodeWithText("登录后可同步档案、签到领积分").assertExists()
            compose.onNodeWithContentDescription("首页").performClick()
            compose.onNodeWithText("故事问卦").assertDoesNotExist()
        }
    }

    @Test
    fun notificationTapOpensThatMessage() {
        ConsentManager.setAgreed(standIn.context)
        val user = standIn.login()
        val body = """{"userId":${user.id},"title":"节气提醒","content":"今日冬至"}"""
        OkHttpClient().newCall(
            Request.Builder().url("${standIn.server.url}/api/v1/stub/push")
                .post(body.toRequestBody("application/json".toMediaType())).build()
        ).execute().close()
        val id = synchronized(standIn.server.push) { standIn.server.push.pushes.single().id }
        val intent = Intent(standIn.context, MainActivity::class.java).putExtra(NotificationHelper.EXTRA_MESSAGE_ID, id)
        launch(intent).use {
            compose.waitUntil(5_000) { compose.onAllNodes(hasText("今日冬至")).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun authFailureShowsLogin() {
        ConsentManager.setAgreed(standIn.context)
        launch().use {
            AuthEventManager.notifyAuthFailed(401001, "expired")
            compose.waitForIdle()
            compose.onNodeWithText("注册新账号").assertExists()
        }
    }

    @Test
    fun decliningThePrivacyConsentLeavesTheApp() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            compose.onNodeWithText("不同意").performClick()
            compose.onNodeWithText("仍不同意,退出应用").performClick()
            compose.waitForIdle()
            assertTrue(activity.isFinishing)
        }
    }
}
