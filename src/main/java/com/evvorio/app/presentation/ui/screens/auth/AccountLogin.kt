/*
 * Logs in with an account name and password: the network call runs on the IO dispatcher, the
 * loading flag is cleared, and the result either stores the session tokens and moves to home or
 * fills the error message.
 */
package com.evvorio.app.presentation.ui.screens.auth

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.AuthService
import com.evvorio.app.data.TokenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.accountLoginCoroutine(
    account: MutableState<String>,
    password: MutableState<String>,
    isLoading: MutableState<Boolean>,
    context: Context,
    coroutineScope: CoroutineScope,
    onNavigateToHome: () -> Unit,
    errorMessage: MutableState<String>
) {
    val result = withContext(Dispatchers.IO) {
        // Only the account is trimmed; the password is passed exactly as typed.
        AuthService.login(account.value.trim(), password.value)
    }
    // Cleared before branching, so both success and failure end the loading state.
    isLoading.value = false
    result.fold(
        onSuccess = { response ->
            TokenManager.saveToken(response.token, response.user, context, response.expiresIn)
            val newRefreshToken = response.refreshToken
            if (newRefreshToken != null) {
                // A refresh token is stored only when the response carries one.
                TokenManager.saveRefreshToken(context, newRefreshToken)
            }
            // Device registration runs in the screen's scope, detached from this login coroutine
            coroutineScope.launch(Dispatchers.IO) {
                registerDeviceAfterLogin(context)
            }
            onNavigateToHome()
        },
        onFailure = { error ->
            errorMessage.value = error.message ?: "登录失败，请稍后重试"
        }
    )
}
