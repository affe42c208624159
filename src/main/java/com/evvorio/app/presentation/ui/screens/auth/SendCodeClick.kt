/*
 * Handles a tap on the send-code button. It checks the phone text, marks sending, and calls
 * AuthService.sendSmsCode on the IO dispatcher. It then either starts a 60-second countdown or
 * stores the failure message. Results go only into the Compose states passed in, and the UI reads
 * them from there.
 */
package com.evvorio.app.presentation.ui.screens.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.AuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SendCodeClick(
    private val coroutineScope: CoroutineScope,
    private val phone: MutableState<String>,
    private val phoneError: MutableState<String?>,
    private val isSendingCode: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val countdown: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // 校验 11 位手机号（1 开头，第二位 3-9）
        if (!phone.value.matches(Regex("^1[3-9]\\d{9}$"))) {
            // An invalid number sets only phoneError and returns, so no request starts and
            // isSendingCode stays false.
            phoneError.value = "请输入正确的手机号"
            return
        }
        isSendingCode.value = true
        errorMessage.value = null
        coroutineScope.launch {
            val result = withContext(Dispatchers.IO) {
                AuthService.sendSmsCode(phone.value)
            }
            // The sending flag is cleared before branching, so it resets after both success and
            // failure.
            isSendingCode.value = false
            result
                .onSuccess { countdown.intValue = 60 }
                .onFailure { errorMessage.value = it.message ?: "发送失败" }
        }
    }
}
