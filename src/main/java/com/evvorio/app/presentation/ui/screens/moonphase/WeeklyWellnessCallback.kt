/*
 * Writes a weekly moon wellness response into Compose state on the main thread, storing it before
 * marking the week as loaded.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.MoonWellnessWeeklyResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 每周月相运势回调 — 缓存结果 */
class WeeklyWellnessCallback(
    private val scope: CoroutineScope,
    private val weeklyWellness: MutableState<MoonWellnessWeeklyResponse?>,
    private val weeklyLoaded: MutableState<Boolean>
) : (MoonWellnessWeeklyResponse?) -> Unit {
    override fun invoke(response: MoonWellnessWeeklyResponse?) {
        scope.launch(Dispatchers.Main) {
            // Assigned before the flag, so code that sees weeklyLoaded as true already finds this
            // value, which may be null.
            weeklyWellness.value = response
            weeklyLoaded.value = true
        }
    }
}
