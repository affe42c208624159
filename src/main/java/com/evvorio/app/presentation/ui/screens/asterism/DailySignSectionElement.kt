/*
 * Holds a composable function object that renders the daily sign's element text as a small bold
 * label. The text and its colour both come from the response passed in. The object is built once
 * with its data and drawn by invoking it, so it can be handed to any slot that expects a
 * composable lambda.
 */
package com.evvorio.app.presentation.ui.screens.asterism

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.data.CelestialSignResponse
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

internal class DailySignSectionElement(
    private val dailySign: CelestialSignResponse,
    private val colors: InkWashColors,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The raw element string is used both as the label and as the key passed to elementColor,
        // so the same string decides its own colour.
        Text(
            text = dailySign.xiuElement,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = elementColor(dailySign.xiuElement, colors),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily,
        )
    }
}
