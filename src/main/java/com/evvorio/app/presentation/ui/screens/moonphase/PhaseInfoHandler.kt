/*
 * A callback that receives moon phase info, which may be null, and stores it in Compose state.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.MoonPhaseInfoResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// 在主线程写入月相信息状态
internal class PhaseInfoHandler(
    private val scope: CoroutineScope,
    private val phaseInfoState: MutableState<MoonPhaseInfoResponse?>
) : (MoonPhaseInfoResponse?) -> Unit {
    override fun invoke(data: MoonPhaseInfoResponse?) {
        // The write is launched on the main dispatcher, whatever thread invokes the callback.
        scope.launch(Dispatchers.Main) { phaseInfoState.value = data }
    }
}
