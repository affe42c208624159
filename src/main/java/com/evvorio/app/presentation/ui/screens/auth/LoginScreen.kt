/*
 * Shows a login screen with two modes, password and SMS code, which share one error line, a terms
 * checkbox and a single submit button. All form state is remembered Compose state inside
 * LoginScreen. Button handlers check input locally, then launch coroutines on the screen's scope
 * that call AuthService on the IO dispatcher and write the Result back into that state. On
 * success, saveLoginToken stores the returned AuthData through TokenManager,
 * registerDeviceAfterLogin notifies the App, a toast is posted and onNavigateToHome runs, in that
 * order. The SMS resend countdown is driven by a LaunchedEffect keyed on the counter itself.
 */
package com.evvorio.app.presentation.ui.screens.auth

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.App
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.AuthData
import com.evvorio.app.data.AuthService
import com.evvorio.app.data.TokenManager
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkButtonWideContent
import com.evvorio.app.presentation.ui.components.InkTextField
import com.evvorio.app.presentation.ui.components.PolicyConsentCheckbox
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.components.YaoLoaderSize
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 登录页
 *
 * 功能：登录(密码/验证码) + 用户协议勾选校验
 */
@Composable
fun LoginScreen(
    onNavigateBack: () -> Unit,
    onNavigateToRegister: () -> Unit,
    onNavigateToHome: () -> Unit = onNavigateBack
) {
    val context = LocalContext.current
    // The application context, not the composition's context, is what gets passed to token saving,
    // device registration and the success toast.
    val applicationContext = context.applicationContext
    // This scope is cancelled when LoginScreen leaves composition, so a request still pending then
    // never writes state or navigates.
    val scope = rememberCoroutineScope()
    val colors = InkWashTheme.colors

    // 登录模式：0-密码，1-验证码
    var loginMode by remember { mutableIntStateOf(1) }

    // 密码登录字段
    var account by remember { mutableStateOf("") }
    // Each mode keeps its own fields, so switching tabs keeps what was typed in the other mode.
    var password by remember { mutableStateOf("") }
    // Only toggled by the eye icon in the password field; it switches between
    // PasswordVisualTransformation and plain text.
    var showPassword by remember { mutableStateOf(false) }
    // Field-level errors are set only by submit validation and cleared as soon as the user edits
    // that field.
    var accountError by remember { mutableStateOf<String?>(null) }
    var passwordError by remember { mutableStateOf<String?>(null) }

    // 验证码登录字段
    var phone by remember { mutableStateOf("") }
    var smsCode by remember { mutableStateOf("") }
    // Also set by the send-code button when the phone number fails the format check.
    var phoneError by remember { mutableStateOf<String?>(null) }
    var smsCodeError by remember { mutableStateOf<String?>(null) }
    // Seconds left before another code can be sent; 0 means sending is allowed.
    var countdown by remember { mutableIntStateOf(0) }
    // True only while sendSmsCode is in flight; it disables the send button and swaps its label
    // for a spinner.
    var isSendingCode by remember { mutableStateOf(false) }

    // Guards against double submission. It disables both the login and register buttons and is
    // reset when the request returns, success or not.
    var isLoading by remember { mutableStateOf(false) }
    // One message shared by both modes. It holds server failures and the consent prompt, and the
    // checkbox handler compares against that prompt text.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Starts unticked, so every login attempt on a fresh screen needs consent first.
    var agreedToTerms by remember { mutableStateOf(false) }

    // 倒计时
    LaunchedEffect(countdown) {
        // Keying on countdown restarts the effect after every decrement. 60 waits 1s and becomes
        // 59, which relaunches the effect, and so on down to 0, where the if stops the loop.
        // Setting countdown = 60 after a successful send starts it.
        if (countdown > 0) {
            delay(1000)
            countdown--
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 返回按钮
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back only calls the callback; any in-flight request is dropped when the scope is
            // cancelled with the screen.
            IconButton(onClick = onNavigateBack) {
                Icon(
                    painter = painterResource(InkIcons.arrowBack),
                    contentDescription = "返回",
                    tint = colors.paperNew
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // 标题
        Text(
            text = "登录",
            style = MaterialTheme.typography.headlineMedium.copy(
                fontFamily = inkKaiFamily,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp
            ),
            color = colors.bronze,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = "欢迎回来",
            style = MaterialTheme.typography.bodyMedium.copy(
                fontFamily = inkKaiFamily,
            ),
            color = colors.paperAged,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(32.dp))

        // 登录模式 Tabs
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(colors.inkDense)
                .padding(3.dp),
            horizontalArrangement = Arrangement.Center
        ) {
            // The list index is the loginMode value: 0 is password and 1 is SMS, so reordering the
            // titles swaps the modes. loginMode starts at 1, so SMS is selected first.
            listOf("密码登录", "验证码登录").forEachIndexed { index, title ->
                val isSelected = loginMode == index
                // Switching tabs clears only the shared error; field errors and typed values stay
                // as they were.
                Surface(
                    onClick = {
                        loginMode = index
                        errorMessage = null
                    },
                    shape = RoundedCornerShape(18.dp),
                    color = if (isSelected) colors.cinnabar.copy(alpha = 0.12f) else colors.inkDense
                ) {
                    Text(
                        text = title,
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontFamily = inkKaiFamily,
                        ),
                        color = if (isSelected) colors.cinnabar else colors.paperWeathered,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        }

        // Only the form of the selected mode is composed below, so submit validation reads only
        // that mode's fields.
        Spacer(modifier = Modifier.height(24.dp))

        // 登录表单
        if (loginMode == 0) {
            // ===== 密码登录 =====
            InkTextField(
                value = account,
                onValueChange = {
                    account = it
                    accountError = null
                    errorMessage = null
                },
                modifier = Modifier.fillMaxWidth(),
                label = "账号",
                placeholder = "用户名/邮箱/手机号",
                isError = accountError != null,
                errorMessage = accountError
            )

            Spacer(modifier = Modifier.height(16.dp))

            // The trailing eye icon flips showPassword, which picks both the visual transformation
            // and the icon shown.
            InkTextField(
                value = password,
                onValueChange = {
                    password = it
                    passwordError = null
                    errorMessage = null
                },
                modifier = Modifier.fillMaxWidth(),
                label = "密码",
                placeholder = "请输入密码",
                visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
                isError = passwordError != null,
                errorMessage = passwordError,
                trailingContent = {
                    IconButton(onClick = { showPassword = !showPassword }) {
                        Icon(
                            painter = painterResource(if (showPassword) InkIcons.visibility else InkIcons.visibilityOff),
                            contentDescription = if (showPassword) "隐藏密码" else "显示密码",
                            modifier = Modifier.size(20.dp),
                            tint = colors.paperWeathered
                        )
                    }
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
            )
        } else {
            // ===== 验证码登录 =====
            InkTextField(
                value = phone,
                onValueChange = {
                    phone = it
                    phoneError = null
                    errorMessage = null
                },
                modifier = Modifier.fillMaxWidth(),
                label = "手机号",
                placeholder = "请输入11位手机号",
                isError = phoneError != null,
                errorMessage = phoneError,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
            )

            Spacer(modifier = Modifier.height(16.dp))

            InkTextField(
                value = smsCode,
                onValueChange = {
                    smsCode = it
                    smsCodeError = null
                    errorMessage = null
                },
                modifier = Modifier.fillMaxWidth(),
                label = "验证码",
                placeholder = "请输入6位验证码",
                isError = smsCodeError != null,
                errorMessage = smsCodeError,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                trailingContent = {
                    TextButton(
                        onClick = {
                            if (!phone.matches(Regex("^1[3-9]\\d{9}$"))) {
                                // The pattern needs 11 digits: a 1, then 3–9, then nine more
                                // digits. "13812345678" passes, while "12812345678" fails on its
                                // second digit. The same pattern is checked again on submit.
                                phoneError = "请输入正确的手机号"
                                return@TextButton
                            }
                            if (countdown > 0 || isSendingCode) return@TextButton
                            isSendingCode = true
                            scope.launch {
                                // The send runs on the IO dispatcher and returns a Result, so
                                // failures arrive as values rather than thrown exceptions.
                                val result = withContext(Dispatchers.IO) { AuthService.sendSmsCode(phone) }
                                // Reset before branching, so a failed send re-enables the button
                                // at once.
                                isSendingCode = false
                                if (result.isSuccess) {
                                    // Setting 60 starts the countdown effect, and the button stays
                                    // disabled until it reaches 0 again.
                                    countdown = 60
                                } else {
                                    // Uses the exception's message when there is one, otherwise a
                                    // fixed fallback.
                                    errorMessage = result.exceptionOrNull()?.message ?: "验证码发送失败"
                                }
                            }
                        },
                        enabled = countdown == 0 && !isSendingCode,
                        contentPadding = PaddingValues(4.dp)
                    ) {
                        // Sending is checked before countdown, so the spinner shows during the
                        // request; the enabled flag disables the button in both states.
                        when {
                            isSendingCode -> CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 1.5.dp,
                                color = colors.cinnabar
                            )
                            // Shows the remaining seconds, e.g. "42s".
                            countdown > 0 -> Text(
                                "${countdown}s",
                                fontSize = 12.sp,
                                style = MaterialTheme.typography.bodySmall.copy(
                                    fontFamily = inkKaiFamily,
                                ),
                                color = colors.paperWeathered
                            )
                            else -> Text(
                                "获取验证码",
                                fontSize = 12.sp,
                                style = MaterialTheme.typography.bodySmall.copy(
                                    fontFamily = inkKaiFamily,
                                ),
                                color = colors.cinnabar
                            )
                        }
                    }
                }
            )
        }

        // 错误信息
        if (errorMessage != null) {
            // Shown under whichever form is active, since both modes write to this one message.
            Spacer(modifier = Modifier.height(16.dp))
            // errorMessage is a delegated property, which Kotlin cannot smart-cast after the null
            // check above, hence the !!.
            Text(
                text = errorMessage!!,
                style = MaterialTheme.typography.bodySmall,
                fontFamily = inkKaiFamily,
                color = colors.cinnabar,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }

        Spacer(modifier = Modifier.height(20.dp))

        // 用户协议
        PolicyConsentCheckbox(
            checked = agreedToTerms,
            onCheckedChange = {
                agreedToTerms = it
                if (it && errorMessage == "请先阅读并同意《用户协议》和《隐私政策》") {
                    // Cleared only when the current error is exactly the consent prompt, so a
                    // server error stays visible when the box is ticked.
                    errorMessage = null
                }
            }
        )

        Spacer(modifier = Modifier.height(20.dp))

        // 登录按钮
        InkButtonWideContent(
            onClick = {
                if (isLoading) return@InkButtonWideContent

                if (!agreedToTerms) {
                    // Consent is checked before any field, so with the box unticked no field
                    // errors appear and no request is sent.
                    errorMessage = "请先阅读并同意《用户协议》和《隐私政策》"
                    return@InkButtonWideContent
                }

                if (loginMode == 0) {
                    // 密码登录校验
                    var valid = true
                    // Both fields are checked before returning, so both errors can show at once.
                    if (account.isBlank()) {
                        accountError = "请输入账号"
                        valid = false
                    }
                    if (password.isBlank()) {
                        passwordError = "请输入密码"
                        valid = false
                    }
                    if (!valid) return@InkButtonWideContent

                    // Set before launching, so a second tap while the request is queued hits the
                    // isLoading guard above.
                    isLoading = true
                    errorMessage = null

                    scope.launch {
                        // Runs on the IO dispatcher; the account string is passed exactly as
                        // typed.
                        val result = withContext(Dispatchers.IO) { AuthService.login(account, password) }
                        // Cleared before branching, so the button is enabled again even on success
                        // before navigation runs.
                        isLoading = false
                        if (result.isSuccess) {
                            // getOrThrow cannot throw here because isSuccess was checked. The
                            // token is stored before device registration and navigation.
                            saveLoginToken(applicationContext, result.getOrThrow())
                            // 登录成功，注册设备推送标识
                            registerDeviceAfterLogin(applicationContext)
                            // The toast is posted in its own coroutine on this scope, and
                            // navigation below runs without waiting for it.
                            scope.launch {
                                Toast.makeText(applicationContext, "登录成功", Toast.LENGTH_SHORT).show()
                            }
                            // onNavigateToHome defaults to onNavigateBack when the caller does not
                            // supply it.
                            onNavigateToHome()
                        } else {
                            errorMessage = result.exceptionOrNull()?.message ?: "登录失败"
                        }
                    }
                } else {
                    // ===== 验证码登录（一键注册/登录）=====
                    var valid = true
                    // Same phone pattern as the send button; e.g. "13812345678" passes.
                    if (!phone.matches(Regex("^1[3-9]\\d{9}$"))) {
                        phoneError = "请输入正确的手机号"
                        valid = false
                    }
                    // The code must be exactly six digits: "123456" passes, while "12345" and
                    // "12a456" fail.
                    if (!smsCode.matches(Regex("^\\d{6}$"))) {
                        smsCodeError = "请输入6位验证码"
                        valid = false
                    }
                    if (!valid) return@InkButtonWideContent

                    // Same loading guard as the password path, set before the coroutine is
                    // launched.
                    isLoading = true
                    errorMessage = null

                    scope.launch {
                        // Sends the phone number and code as typed; the outcome comes back as a
                        // Result, like the password path.
                        val result = withContext(Dispatchers.IO) { AuthService.smsLogin(phone, smsCode) }
                        isLoading = false
                        if (result.isSuccess) {
                            // The success steps match the password path: store the token, register
                            // the device, post the toast, then navigate.
                            saveLoginToken(applicationContext, result.getOrThrow())
                            registerDeviceAfterLogin(applicationContext)
                            scope.launch {
                                Toast.makeText(applicationContext, "登录成功", Toast.LENGTH_SHORT).show()
                            }
                            onNavigateToHome()
                        } else {
                            // Falls back to a fixed message when the failure carries none.
                            errorMessage = result.exceptionOrNull()?.message ?: "登录失败"
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading
        ) {
            // The loader replaces the label while a request is in flight.
            if (isLoading) {
                YaoLineLoader(
                    size = YaoLoaderSize.SMALL,
                    color = MaterialTheme.colorScheme.onPrimary
                )
            } else {
                Text(
                    "登录",
                    style = MaterialTheme.typography.bodyLarge.copy(
                        fontFamily = inkKaiFamily,
                    )
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // 去注册按钮（次级）
        InkButtonSecondary(
            text = "注册新账号",
            onClick = onNavigateToRegister,
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading
        )

    }
}

/**
 * 登录成功后注册设备推送标识，失败时只记录日志。
 */
internal fun registerDeviceAfterLogin(context: Context) {
    // Logged before the attempt, so the log shows the trigger even if the call below fails.
    AppLogger.d("[Push] Login success — triggering device registration")
    try {
        (context.applicationContext as? App)?.onUserLoggedIn()
    } catch (e: Exception) {
        // Any Exception is caught and logged so a registration failure cannot break the login
        // flow. The as? cast turns the call into a no-op when the application is not App.
        AppLogger.e("[Push] registerDeviceAfterLogin failed", e)
    }
}

/**
 * Keeps the token, user and refresh token of a successful login, as accountLoginCoroutine and
 * smsLoginCoroutine do.
 */
private fun saveLoginToken(context: Context, response: AuthData) {
    // The expiry from the response is passed along with the token and user.
    TokenManager.saveToken(response.token, response.user, context, response.expiresIn)
    // The refresh token is optional and saved only when present; when it is null, TokenManager is
    // not called for it.
    response.refreshToken?.let { TokenManager.saveRefreshToken(context, it) }
}
