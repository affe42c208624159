package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableIntState

// Steps forward five minutes within the hour; the hour itself is left unchanged
internal fun incrementFiveMinutes(minute: MutableIntState) {
    // 57 wraps to 2, so minutes off the five-minute grid stay off it.
    minute.intValue = (minute.intValue + 5) % 60
}
