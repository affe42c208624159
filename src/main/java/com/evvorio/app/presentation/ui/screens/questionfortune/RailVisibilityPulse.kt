/*
 * Shows the rail for a fixed time and then hides it again.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun showRailBriefly(railVisible: MutableState<Boolean>) {
    railVisible.value = true
    // While the delay runs, the rail stays visible; if the coroutine is cancelled here,
    // railVisible is left true.
    delay(1500L)
    railVisible.value = false
}
