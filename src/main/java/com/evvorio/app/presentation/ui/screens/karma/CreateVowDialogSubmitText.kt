/*
 * Draws the confirm label in bold Kai font: bronze when canSubmit is true and weathered paper
 * otherwise.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

@Composable
internal fun RowScope.CreateVowDialogSubmitText(canSubmit: Boolean, colors: InkWashColors) {
    Text(
        "立愿", color = if (canSubmit) colors.bronze else colors.paperWeathered,
        fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily
    )
}
