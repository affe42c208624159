/*
 * Stores the captured day into the shared selection state when invoked. ClearBestDayAction writes
 * null to such a state.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.BestDay

internal class SelectBestDayAction(
    private val day: BestDay,
    private val selectedDay: MutableState<BestDay?>,
) : Function0<Unit> {
    override fun invoke() {
        selectedDay.value = day
    }
}
