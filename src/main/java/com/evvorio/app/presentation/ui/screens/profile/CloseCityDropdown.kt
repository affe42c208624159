/*
 * Closes the city menu by setting the shared flag to false, for use as a dismiss callback.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

class CloseCityDropdown(private val showCityDropdown: MutableState<Boolean>) : Function0<Unit> {

    override fun invoke() {
        showCityDropdown.value = false
    }
}
