/*
 * Draws a small close glyph as a delete marker, tinted with the weathered-paper colour of the
 * supplied ink-wash palette.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors

@Composable
internal fun DeleteIcon(colors: InkWashColors) {
    // The icon is fixed at 16 dp and has a spoken label, so screen readers announce a delete
    // action rather than the close glyph.
    Icon(
        painterResource(InkIcons.close),
        contentDescription = "删除",
        modifier = Modifier.size(16.dp),
        tint = colors.paperWeathered,
    )
}
