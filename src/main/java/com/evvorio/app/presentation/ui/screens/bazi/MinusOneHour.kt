package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableIntState

// Steps back one hour, wrapping from 0 to 23
internal fun decrementHour(hour: MutableIntState) {
    // Adding 23 rather than subtracting 1 avoids a negative remainder, so 0 becomes 23.
    hour.intValue = (hour.intValue + 23) % 24
}
