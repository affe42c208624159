/*
 * Draws the fixed label for the city field in the paperWeathered color and the inkKaiFamily font,
 * as a composable lambda object.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

class CityLabelText(private val colors: InkWashColors) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(
            text = "\u57ce\u5e02",
            color = colors.paperWeathered,
            fontFamily = inkKaiFamily
        )
    }
}
