/*
 * Handles a failed bazi save by logging the exception as a warning, showing a retry message and
 * clearing the saving flag.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.AppLogger

/**
 * 保存失败回调
 *
 * @param e 异常信息
 * @param baziSaveMessageState 保存结果显示提示消息
 */
internal suspend fun handleSaveBaziFailure(
    e: Exception,
    baziSaveMessageState: MutableState<String?>,
    isSavingBaziState: MutableState<Boolean>,
) {
    AppLogger.w(message = "保存八字记录失败", throwable = e)
    setBaziSaveMessage(baziSaveMessageState, "保存失败，请稍后重试")
    // Resetting the flag lets the UI leave its saving state after a failure.
    setIsSavingBazi(isSavingBaziState, false)
}
