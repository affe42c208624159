package com.evvorio.app.presentation.ui.screens.auth

import android.os.Looper
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.StandInRule
import com.evvorio.app.data.AuthService
import com.evvorio.app.data.MqttPushManager
import com.evvorio.app.data.TokenManager
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.stubs.lastSmsCode
import kotlinx.coroutines.ThreadContextElement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Login and registration through their screens, against the stand-in started in-process.
 */
@RunWith(AndroidJUnit4::class)
class AuthScreensTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createComposeRule(LooperOnResume)

    /** The route shown, switched by the screens' callbacks as LoginDestination and RegisterDestination navigate. */
    private var route by mutableStateOf(Screen.Login.route)

    @After
    fun disconnectPush() = MqttPushManager.disconnect()

    @Test
    fun registerThenLogIn() {
        showLogin()
        click(hasClickAction() and hasText("注册新账号"))
        compose.waitForText("已有账号？返回登录")
        input(0, "mingyue")
        input(1, "mingyue@example.com")
        input(2, "Qingfeng88")
        agree()
        click(hasClickAction() and hasText("注册"))
        compose.waitForText("首页")
        val registered = TokenManager.getUserInfo(standIn.context)!!
        assertEquals("mingyue", registered.username)

        TokenManager.clearToken(standIn.context)
        route = Screen.Login.route
        compose.waitForText("欢迎回来")
        click(hasClickAction() and hasText("密码登录"))
        input(0, "mingyue")
        input(1, "Qingfeng88")
        agree()
        click(hasClickAction() and hasText("登录"))
        compose.waitForText("首页")
        assertEquals(registered.id, TokenManager.getUserInfo(standIn.context)!!.id)
        assertEquals(true, TokenManager.isLoggedIn(standIn.context))
    }

    @Test
    fun smsCodeThenSmsLogin() {
        val phone = "13812345678"
        showLogin()
        input(0, phone)
        click(hasClickAction() and hasText("获取验证码"))
        compose.waitUntil(10_000) { standIn.server.lastSmsCode(phone) != null }
        input(1, standIn.server.lastSmsCode(phone)!!)
        agree()
        click(hasClickAction() and hasText("登录"))
        compose.waitForText("首页")
        assertEquals("user_$phone", TokenManager.getUserInfo(standIn.context)!!.username)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        AuthService.register("songlin", "songlin@example.com", "Songlin2024").getOrThrow()
        showLogin()
        click(hasClickAction() and hasText("密码登录"))
        input(0, "songlin")
        input(1, "Songlin2025")
        agree()
        click(hasClickAction() and hasText("登录"))
        compose.waitForText("用户名或密码错误")
        assertNull(TokenManager.getToken(standIn.context))
    }

    /**
     * Login, register and home, joined by the callbacks of LoginDestination and RegisterDestination. The test's
     * composition resumes the screens' coroutines on the thread their network call ended on, not on the main thread
     * as the device does, and NavController navigates on the main thread only: so the callbacks switch [route].
     */
    private fun showLogin() {
        compose.setContent {
            InkWashTheme {
                when (route) {
                    Screen.Login.route -> LoginScreen(
                        onNavigateBack = {},
                        onNavigateToRegister = { route = Screen.Register.route },
                        onNavigateToHome = { route = Screen.Home.route }
                    )
                    Screen.Register.route -> RegisterScreen(
                        onNavigateBack = { route = Screen.Login.route },
                        onNavigateToHome = { route = Screen.Home.route }
                    )
                    else -> Text("首页")
                }
            }
        }
        compose.waitForText("欢迎回来")
    }

    /** Types [text] into the [index]th text field of the screen. */
    private fun input(index: Int, text: String) =
        compose.onAllNodes(hasSetTextAction())[index].performScrollTo().performTextInput(text)

    /** Ticks the consent box beside 我已阅读并同意《用户协议》和《隐私政策》: the one clickable without a label. */
    private fun agree() = click(
        hasClickAction() and !hasSetTextAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)
    )

    private fun click(matcher: SemanticsMatcher) = compose.onNode(matcher).performScrollTo().performClick()

    private fun androidx.compose.ui.test.junit4.ComposeContentTestRule.waitForText(text: String) =
        waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Gives the thread a screen's coroutine resumes on a Looper, as the device's main thread has (the login toast
     * needs one): see [showLogin].
     */
    private object LooperOnResume : AbstractCoroutineContextElement(Key), ThreadContextElement<Unit> {
        object Key : CoroutineContext.Key<LooperOnResume>

        override fun updateThreadContext(context: CoroutineContext) {
            if (Looper.myLooper() == null) Looper.prepare()
        }

        override fun restoreThreadContext(context: CoroutineContext, oldState: Unit) = Unit
    }
}
