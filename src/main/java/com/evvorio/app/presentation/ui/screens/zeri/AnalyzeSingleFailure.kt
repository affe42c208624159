/*
 * Failure counterpart of analyzeSingleSuccess: both end loading, but this one leaves
 * personalDateResult untouched, so an earlier result can stay beside the error.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy

/** 分析失败：写入网络错误文案并结束加载状态。 */
internal fun analyzeSingleFailure(
    e: Exception,
    personalError: MutableState<String?>,
    isFetchingPersonal: MutableState<Boolean>,
) {
    personalError.value = ErrorCopy.network(e)
    isFetchingPersonal.value = false
}
