/*
 * Draws the small close glyph that serves as the delete control on a message item, at a fixed size
 * and tinted from the theme palette.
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

private class MessageItemCloseIcon(
    private val colors: InkWashColors,
) {
    @Composable
    operator fun invoke() {
        Icon(
            painter = painterResource(id = InkIcons.close),
            contentDescription = "删除",
            modifier = Modifier.size(18.dp),
            tint = colors.paperWeathered,
        )
    }
}
