/*
 * Draws a back-arrow icon button that runs the supplied callback on click. The 20 dp icon is
 * tinted with the ink palette's paperNew color and has a Chinese accessibility label.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors

@Composable
internal fun FortuneBackButton(
    onNavigateBack: () -> Unit,
    inkColors: InkWashColors
) {
    IconButton(onClick = onNavigateBack) {
        // The size modifier is on the icon, not the button, so only the glyph shrinks and the
        // IconButton keeps its own touch target.
        Icon(
            painter = painterResource(InkIcons.arrowBack),
            contentDescription = "返回",
            modifier = Modifier.size(20.dp),
            tint = inkColors.paperNew
        )
    }
}
