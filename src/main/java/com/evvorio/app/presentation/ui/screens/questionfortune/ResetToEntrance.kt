/*
 * Returns the question-fortune screen to its entrance state. It waits briefly, then clears all of
 * the ritual, result, save and yao-progress state the caller passes in. Each parameter is a
 * Compose state holder owned by the caller, and this function only writes to them.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.evvorio.app.data.CompleteHexagramData
import com.evvorio.app.data.MovingYaoData
import com.evvorio.app.data.TrigramData
import com.evvorio.app.data.YaoProgressData

import kotlinx.coroutines.delay

/** 延迟 350 毫秒后重置占卜仪式与相关状态，并清空结果区块位置。 */
suspend fun resetToEntrance(
    resultSectionOffsets: SnapshotStateMap<String, Int>,
    ritualPhase: MutableIntState,
    apiError: MutableState<String?>,
    upperTrigramResult: MutableState<TrigramData?>,
    lowerTrigramResult: MutableState<TrigramData?>,
    movingYaoResult: MutableState<MovingYaoData?>,
    completeHexagramResult: MutableState<CompleteHexagramData?>,
    currentHexagram: MutableState<IChingHexagram?>,
    showRemarkDialog: MutableState<Boolean>,
    remarkText: MutableState<String>,
    isSaving: MutableState<Boolean>,
    saveSuccess: MutableState<Boolean>,
    saveError: MutableState<String?>,
    yaoProgressData: MutableState<YaoProgressData?>,
    yaoProgressLoading: MutableState<Boolean>,
    yaoProgressError: MutableState<String?>,
) {
    // The 350 ms pause comes before any state changes, so the current screen stays as it is during
    // that time. If the calling coroutine is cancelled here, no state is touched.
    delay(350)
    ritualPhase.intValue = 0
    apiError.value = null
    upperTrigramResult.value = null
    lowerTrigramResult.value = null
    movingYaoResult.value = null
    completeHexagramResult.value = null
    currentHexagram.value = null
    showRemarkDialog.value = false
    remarkText.value = ""
    isSaving.value = false
    saveSuccess.value = false
    saveError.value = null
    yaoProgressData.value = null
    yaoProgressLoading.value = false
    yaoProgressError.value = null
    // Offsets are cleared last. Anchor callbacks that write this map fill it again when result
    // sections are next laid out.
    resultSectionOffsets.clear()
}
