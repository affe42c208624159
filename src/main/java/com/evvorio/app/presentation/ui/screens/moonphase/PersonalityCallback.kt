/*
 * Feeds a moon personality response into Compose state by launching on the main thread, storing
 * the result, then raising the loaded flag.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.MoonPersonalityResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 月相性格解析回调 — 缓存结果 */
class PersonalityCallback(
    private val scope: CoroutineScope,
    private val personalityData: MutableState<MoonPersonalityResponse?>,
    private val personalityLoaded: MutableState<Boolean>
) : (MoonPersonalityResponse?) -> Unit {
    override fun invoke(response: MoonPersonalityResponse?) {
        // If the scope is already cancelled, this block never runs and both states keep their old
        // values.
        scope.launch(Dispatchers.Main) {
            personalityData.value = response
            personalityLoaded.value = true
        }
    }
}
