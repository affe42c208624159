/*
 * Holds a composable function object that draws a mansion's body part as a small label in the
 * weathered-paper colour. It takes its text and palette when built and renders them unchanged,
 * with no state and no branching, each time it is invoked.
 */
package com.evvorio.app.presentation.ui.screens.asterism

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.domain.utils.AsterismMansion
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

internal class MansionBodyPartLabel(
    private val mansion: AsterismMansion,
    private val colors: InkWashColors,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The bodyPart string is shown exactly as stored, with no trimming or fallback for empty
        // text.
        Text(
            text = mansion.bodyPart,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
            color = colors.paperWeathered,
            fontSize = 11.sp,
            fontFamily = inkKaiFamily,
        )
    }
}
