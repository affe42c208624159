package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.delay

// Polls until the result anchor and the viewport have been measured, then waits a little longer.
internal suspend fun waitForScrollSettle(
    resultAnchorY: MutableFloatState,
    viewportHeightPx: MutableFloatState,
) {
    // A negative anchor or a zero-height viewport means it is not yet measured.
    while (resultAnchorY.floatValue < 0f || viewportHeightPx.floatValue <= 0f) {
        delay(50)
    }
    delay(120)
}
