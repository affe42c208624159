package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Arrow for the city field. It reads showCityDropdown on every run, so it follows the menu's open
 * state.
 */
class CityTrailingIcon(private val showCityDropdown: MutableState<Boolean>) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // Skipped only when the flags show no change and the composer allows skipping.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -2085554792, changed, -1,
                    "com.evvorio.app.presentation.ui.screens.profile.ProfileScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProfileScreen.kt:1239)"
                )
            }
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = showCityDropdown.value)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
