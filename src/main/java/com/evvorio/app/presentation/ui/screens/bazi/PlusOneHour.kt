package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableIntState

// Steps forward one hour, wrapping from 23 to 0
internal fun incrementHour(hour: MutableIntState) {
    // The remainder wraps 23 + 1 = 24 back to 0, never reaching 24.
    hour.intValue = (hour.intValue + 1) % 24
}
