/*
 * Renders the standard dropdown arrow for the city field. It reads the shared state, so the arrow
 * flips whenever the menu opens or closes.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class CityTrailingIcon(private val showCityDropdown: MutableState<Boolean>) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = showCityDropdown.value)
    }
}
