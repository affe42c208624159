/*
 * Clears a best-day selection by writing null into the shared nullable state when invoked.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.BestDay

internal class ClearBestDayAction(
    private val selectedDay: MutableState<BestDay?>,
) : Function0<Unit> {
    override fun invoke() {
        selectedDay.value = null
    }
}
