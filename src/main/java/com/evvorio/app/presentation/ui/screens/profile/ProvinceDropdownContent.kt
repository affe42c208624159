package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.evvorio.app.data.ChinaLocations
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * Menu body for the province dropdown. It writes straight into the shared state holders, so the
 * field and the city menu pick up a choice on the next recomposition.
 */
class ProvinceDropdownContent(
    private val colors: InkWashColors,
    private val selectedProvince: MutableState<String?>,
    private val selectedCity: MutableState<String?>,
    private val locationTouched: MutableState<Boolean>,
    private val showProvinceDropdown: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {

    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        // Skip recomposition when the inputs are unchanged.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -419971564, changed, -1,
                    "com.evvorio.app.presentation.ui.screens.profile.ProfileScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProfileScreen.kt:1212)"
                )
            }
            // One menu item per province.
            for (province in ChinaLocations.provinces) {
                // Picking a province clears the city, because a city chosen under the old province
                // no longer belongs to it. The pick also marks the location as touched and closes
                // the menu.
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
            // Trace calls run only while tracing is in progress, matching the start check above.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
