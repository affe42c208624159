/*
 * Logs in with a phone number and SMS code in the same steps as the account login: the request
 * runs on the IO dispatcher, loading is cleared, and success saves the tokens, starts device
 * registration and navigates home while failure sets the error message.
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

internal suspend fun CoroutineScope.smsLoginCoroutine(
    phone: MutableState<String>,
    smsCode: MutableState<String>,
    isLoading: MutableState<Boolean>,
    context: Context,
    coroutineScope: CoroutineScope,
    onNavigateToHome: () -> Unit,
    errorMessage: MutableState<String>
) {
    val result = withContext(Dispatchers.IO) {
        // Phone and code are sent untrimmed, unlike the account name in the account login.
        AuthService.smsLogin(phone.value, smsCode.value)
    }
    // Cleared on both outcomes before the result is examined.
    isLoading.value = false
    result.fold(
        onSuccess = { response ->
            TokenManager.saveToken(response.token, response.user, context, response.expiresIn)
            val newRefreshToken = response.refreshToken
            if (newRefreshToken != null) {
                // Kept only if the server returned a new refresh token.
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
