package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableIntState

// Steps back one minute within the hour; the hour itself is left unchanged
internal fun decrementMinute(minute: MutableIntState) {
    // Adding 59 avoids a negative remainder, so 0 becomes 59, not -1.
    minute.intValue = (minute.intValue + 59) % 60
}
