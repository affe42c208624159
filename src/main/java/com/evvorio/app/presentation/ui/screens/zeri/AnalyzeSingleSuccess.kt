/*
 * Success counterpart of analyzeSingleFailure: it does not reset personalError, so an earlier
 * error stays until SelectHourIndex or ClearHourSelection clears it.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.PersonalDateSelectionData

/**
 * 分析成功：写入结果并结束加载状态。
 */
internal fun analyzeSingleSuccess(
    result: PersonalDateSelectionData,
    personalDateResult: MutableState<PersonalDateSelectionData?>,
    isFetchingPersonal: MutableState<Boolean>,
) {
    personalDateResult.value = result
    isFetchingPersonal.value = false
}
