/*
 * Suspends, rechecking every 50 ms, until the result anchor is non-negative and within the scroll
 * range; it never times out on its own.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.delay

internal suspend fun awaitResultScroll(
    scrollState: ScrollState,
    resultAnchorY: MutableFloatState
) {
    while (resultAnchorY.floatValue < 0f || scrollState.maxValue < resultAnchorY.floatValue.toInt()) {
        delay(50)
    }
}
