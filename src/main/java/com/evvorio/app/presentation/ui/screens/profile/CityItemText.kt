/*
 * Draws one city name as menu-item text in the paperNew color and the inkKaiFamily font. An
 * instance can be passed wherever a composable lambda is expected.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

class CityItemText(private val colors: InkWashColors, private val city: String) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(
            text = city,
            color = colors.paperNew,
            fontFamily = inkKaiFamily
        )
    }
}
