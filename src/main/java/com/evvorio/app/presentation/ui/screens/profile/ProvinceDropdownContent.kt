/*
 * Lists every province from ChinaLocations.provinces as a menu item inside the province dropdown's
 * column. Choosing a province records its name, clears any city chosen before, marks the location
 * as edited and closes the menu. All of this goes through state objects shared with the field that
 * opens this menu.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ChinaLocations
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

class ProvinceDropdownContent(
    private val colors: InkWashColors,
    private val selectedProvince: MutableState<String?>,
    private val selectedCity: MutableState<String?>,
    private val locationTouched: MutableState<Boolean>,
    private val showProvinceDropdown: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        // One menu item per province.
        for (province in ChinaLocations.provinces) {
            // The city is reset to null so that a city picked under an earlier province is not
            // kept alongside the new province.
            DropdownMenuItem(
                text = {
                    Text(
                        text = province.name,
                        color = colors.paperNew,
                        fontFamily = inkKaiFamily
                    )
                },
                onClick = {
                    selectedProvince.value = province.name
                    selectedCity.value = null
                    locationTouched.value = true
                    showProvinceDropdown.value = false
                }
            )
        }
    }
}
