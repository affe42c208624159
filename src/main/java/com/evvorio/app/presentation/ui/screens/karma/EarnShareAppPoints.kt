package com.evvorio.app.presentation.ui.screens.karma

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.AuthService
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Confirms a karma share with the server ([AuthService.confirmShare]); points it awards are shown
 * through [eventState]. The server awards them once a day, so a later share earns nothing.
 */
internal fun earnShareAppPoints(
    context: Context,
    scope: CoroutineScope,
    eventState: MutableState<PointsEarnedEvent?>
) {
    scope.launch {
        val result = withContext(Dispatchers.IO) { AuthService.confirmShare(context, "KARMA") }
        if (result.success && result.points > 0) eventState.value = PointsEarnedEvent(result.points)
    }
}
