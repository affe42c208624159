package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableIntState

// Steps forward one minute within the hour; the hour itself is left unchanged
internal fun incrementMinute(minute: MutableIntState) {
    // 59 wraps to 0 here, with no carry into the hour.
    minute.intValue = (minute.intValue + 1) % 60
}
