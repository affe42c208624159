/*
 * Draws a back-arrow icon button that calls the supplied navigation callback when tapped. The
 * class implements the composable lambda type, so an instance can be passed directly as a top-bar
 * action slot.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors

internal class BaziChartTopBarAction(
    private val onNavigateBack: () -> Unit,
    private val colors: InkWashColors
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Each click calls the callback directly, with no state or debounce added.
        IconButton(onClick = onNavigateBack) {
            // The icon is sized to 20dp, and its explicit tint replaces the content color
            // `IconButton` would supply.
            Icon(
                painter = painterResource(id = InkIcons.arrowBack),
                contentDescription = "返回",
                modifier = Modifier.size(20.dp),
                tint = colors.paperNew
            )
        }
    }
}
