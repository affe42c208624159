/*
 * Hehun fetch failure handler that updates two Compose states the screen observes.
 */
package com.evvorio.app.presentation.ui.screens.hehun

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy

/** 合婚结果拉取失败：结束加载状态并显示错误文案。 */
fun handleHehunFetchError(
    e: Exception,
    isFetchingHehun: MutableState<Boolean>,
    hehunError: MutableState<String>,
) {
    // Loading stops before ErrorCopy.parse runs, so it stays cleared even if parsing throws.
    isFetchingHehun.value = false
    hehunError.value = ErrorCopy.parse(e)
}
