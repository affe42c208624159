/*
 * Stores a moon wellness response in Compose state from whatever thread calls it, by switching to
 * the main thread first.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.MoonWellnessResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 月相养生回调 — 缓存结果 */
class WellnessCallback(
    private val scope: CoroutineScope,
    private val wellnessData: MutableState<MoonWellnessResponse?>,
    private val wellnessLoaded: MutableState<Boolean>
) : (MoonWellnessResponse?) -> Unit {
    /**
     * Returns at once; the writes happen later on the main dispatcher, not during this call.
     */
    override fun invoke(response: MoonWellnessResponse?) {
        scope.launch(Dispatchers.Main) {
            wellnessData.value = response
            wellnessLoaded.value = true
        }
    }
}
