/*
 * Applies one city choice: it stores the city, marks the location as edited and closes the city
 * menu.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

class SelectCityAction(
    private val city: String,
    private val selectedCity: MutableState<String?>,
    private val locationTouched: MutableState<Boolean>,
    private val showCityDropdown: MutableState<Boolean>
) : Function0<Unit> {

    /**
     * Unlike a province choice, this leaves the selected province unchanged.
     */
    override fun invoke() {
        selectedCity.value = city
        locationTouched.value = true
        showCityDropdown.value = false
    }
}
