package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableIntState

// Steps back five minutes within the hour; the hour itself is left unchanged
internal fun decrementFiveMinutes(minute: MutableIntState) {
    // Adding 55 avoids a negative remainder, so 3 becomes 58, not -2.
    minute.intValue = (minute.intValue + 55) % 60
}
