/*
 * Writes each requested expanded value into the shared city-dropdown state, which opens or closes
 * that menu.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

class CityExpandedChangeHandler(private val showCityDropdown: MutableState<Boolean>) : Function1<Boolean, Unit> {

    override fun invoke(expanded: Boolean) {
        showCityDropdown.value = expanded
    }
}
