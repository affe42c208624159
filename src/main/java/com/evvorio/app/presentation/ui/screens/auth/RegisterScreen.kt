/*
 * Shows a scrollable registration form whose username, email, password and optional nickname are
 * held in remembered Compose state. Pressing the register button checks the consent box first,
 * then validates every field, and only then calls AuthService.register off the main thread. On
 * success the returned token and any refresh token go to TokenManager, device registration starts
 * in the background, and onNavigateToHome is called; on failure the error text appears under the
 * form. Each required field's change handler clears its own error and the shared errorMessage, so
 * stale messages disappear as soon as the user edits.
 */
package com.evvorio.app.presentation.ui.screens.auth

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import com.evvorio.app.data.AuthService
import com.evvorio.app.data.PasswordValidator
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 注册页面
 */
@Composable
fun RegisterScreen(
    onNavigateBack: () -> Unit,
    onNavigateToHome: () -> Unit = {}
) {
    // Application context, used by the registration side effects.
    val context = LocalContext.current.applicationContext
    val colors = InkWashTheme.colors

    // 表单状态
    var username by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var nickname by remember { mutableStateOf("") }
    var showPassword by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    // Form-wide message shown below the nickname field; it holds either the consent reminder or a
    // registration failure, and is cleared by edits to the required fields or by a new submit.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // 验证状态
    var usernameError by remember { mutableStateOf<String?>(null) }
    var emailError by remember { mutableStateOf<String?>(null) }
    var passwordError by remember { mutableStateOf<String?>(null) }
    // Must be true before the register button does anything beyond showing the consent reminder.
    var agreedToTerms by remember { mutableStateOf(false) }

    // 协程作用域
    val coroutineScope = rememberCoroutineScope()

    // The whole column scrolls, so every field and button can still be reached when the screen is
    // shorter than the form.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 顶部返回栏
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Goes to the same callback as the secondary button at the bottom of the form.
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
            text = "注册",
            style = MaterialTheme.typography.headlineMedium.copy(
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily,
                letterSpacing = 2.sp
            ),
            color = colors.bronze,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = "注册新账号",
            style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily),
            color = colors.paperAged,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(48.dp))

        // 用户名
        InkTextField(
            value = username,
            onValueChange = {
                username = it
                usernameError = null
                errorMessage = null
            },
            modifier = Modifier.fillMaxWidth(),
            label = "用户名",
            placeholder = "请输入用户名",
            isError = usernameError != null,
            errorMessage = usernameError
        )

        Spacer(modifier = Modifier.height(16.dp))

        // 邮箱
        InkTextField(
            value = email,
            onValueChange = {
                email = it
                emailError = null
                errorMessage = null
            },
            modifier = Modifier.fillMaxWidth(),
            label = "邮箱",
            placeholder = "请输入邮箱地址",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            isError = emailError != null,
            errorMessage = emailError
        )

        Spacer(modifier = Modifier.height(16.dp))

        // 密码（隐藏/显示切换用 trailingIcon）
        InkTextField(
            value = password,
            onValueChange = {
                password = it
                passwordError = null
                errorMessage = null
            },
            modifier = Modifier.fillMaxWidth(),
            label = "密码",
            placeholder = "请设置密码（${PasswordValidator.getRequirementsText()}）",
            visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            isError = passwordError != null,
            errorMessage = passwordError,
            trailingContent = {
                IconButton(onClick = { showPassword = !showPassword }) {
                    // The icon shows the action a tap will take: while the password is visible it
                    // shows VisibilityOff, and while it is masked it shows Visibility.
                    Icon(
                        imageVector = if (showPassword) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                        contentDescription = if (showPassword) "隐藏密码" else "显示密码",
                        modifier = Modifier.size(20.dp),
                        tint = colors.paperWeathered
                    )
                }
            }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // 昵称（可选）
        InkTextField(
            value = nickname,
            onValueChange = { nickname = it },
            modifier = Modifier.fillMaxWidth(),
            label = "昵称（可选）",
            placeholder = "请输入昵称"
        )

        // 错误信息
        if (errorMessage != null) {
            Spacer(modifier = Modifier.height(16.dp))
            // The fallback to an empty string is needed because errorMessage is a delegated local
            // property, which Kotlin cannot smart-cast to non-null after the check above.
            Text(
                text = errorMessage ?: "",
                color = colors.cinnabar,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodySmall,
                fontFamily = inkKaiFamily
            )
        }

        Spacer(modifier = Modifier.height(20.dp))

        // The checkbox clears errorMessage only when it holds exactly the consent reminder, so a
        // registration failure message stays visible when the box is ticked.
        PolicyConsentCheckbox(
            checked = agreedToTerms,
            onCheckedChange = {
                agreedToTerms = it
                if (it && errorMessage == "请先阅读并同意《用户协议》和《隐私政策》") {
                    errorMessage = null
                }
            }
        )

        Spacer(modifier = Modifier.height(20.dp))

        // 注册按钮
        InkButtonWideContent(
            onClick = {
                if (isLoading) return@InkButtonWideContent
                if (!agreedToTerms) {
                    // The consent check returns before any field validation, so with the box
                    // unticked no field errors appear.
                    errorMessage = "请先阅读并同意《用户协议》和《隐私政策》"
                    return@InkButtonWideContent
                }

                // 验证输入
                var hasError = false

                if (username.isBlank()) {
                    // None of the field checks return early; hasError collects their results so
                    // that every invalid field shows its message after one press.
                    usernameError = "请输入用户名"
                    hasError = true
                }

                if (email.isBlank()) {
                    emailError = "请输入邮箱"
                    hasError = true
                } else if (!email.matches(Regex(".+@.+\\..+"))) {
                    emailError = "请输入有效的邮箱地址"
                    hasError = true
                }

                if (password.isBlank()) {
                    passwordError = "请输入密码"
                    hasError = true
                } else {
                    // An Invalid result carries a list of messages, which are joined with newlines
                    // so that each broken rule shows on its own line under the password field.
                    when (val result = PasswordValidator.validate(password)) {
                        is PasswordValidator.PasswordValidationResult.Invalid -> {
                            passwordError = result.errors.joinToString("\n")
                            hasError = true
                        }
                        // Valid clears any leftover password error so the field is no longer drawn
                        // as an error.
                        PasswordValidator.PasswordValidationResult.Valid -> {
                            passwordError = null
                        }
                    }
                }

                if (hasError) return@InkButtonWideContent

                // 执行注册
                isLoading = true
                errorMessage = null

                coroutineScope.launch {
                    // The register call runs on the IO dispatcher and returns a Result, which is
                    // handled below on the composition's coroutine scope after withContext
                    // resumes.
                    val result = withContext(Dispatchers.IO) {
                        AuthService.register(
                            username = username.trim(),
                            email = email.trim(),
                            password = password,
                            nickname = nickname.trim().ifBlank { null }
                        )
                    }

                    // The flag is reset before the result is folded, so the button is enabled
                    // again on both success and failure.
                    isLoading = false

                    result.fold(
                        onSuccess = { response ->
                            // 保存 token（TTL 从服务器返回值读取）
                            TokenManager.saveToken(response.token, response.user, context, expiresIn = response.expiresIn)
                            if (response.refreshToken != null) {
                                // The refresh token is stored only when the server returned one;
                                // otherwise only the access token and user from saveToken are
                                // kept.
                                TokenManager.saveRefreshToken(context, response.refreshToken!!)
                            }

                            // 注册成功后自动注册设备
                            coroutineScope.launch(Dispatchers.IO) {
                                // Device registration runs in its own IO coroutine so that
                                // onNavigateToHome is called without waiting for it.
                                registerDeviceAfterRegistration(context)
                            }

                            onNavigateToHome()
                        },
                        onFailure = { error ->
                            errorMessage = error.message ?: "注册失败，请稍后重试"
                        }
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading
        ) {
            // While the request is in flight, the loader replaces the label. The button is also
            // disabled by enabled = !isLoading, and onClick returns early if isLoading is set,
            // which covers repeated taps.
            if (isLoading) {
                YaoLineLoader(size = YaoLoaderSize.SMALL, color = MaterialTheme.colorScheme.onPrimary)
            } else {
                Text(
                    text = "注册",
                    style = MaterialTheme.typography.bodyLarge.copy(fontFamily = inkKaiFamily)
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // 返回登录链接
        InkButtonSecondary(
            text = "已有账号？返回登录",
            onClick = onNavigateBack,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * 注册成功后自动注册设备
 */
private fun registerDeviceAfterRegistration(context: Context) {
    // Runs on the IO dispatcher from the success branch of the registration result.
    AppLogger.d("[Push] Registration success — triggering device registration")
    try {
        // The safe cast yields null when the application object is not App, and in that case
        // nothing further happens.
        val app = context.applicationContext as? App
        app?.onUserLoggedIn()
    } catch (e: Exception) {
        // Any exception from onUserLoggedIn is logged and not rethrown, so a device registration
        // failure does not propagate out of the background coroutine launched after registration.
        AppLogger.e("[Push] registerDeviceAfterRegistration failed", e)
    }
}
