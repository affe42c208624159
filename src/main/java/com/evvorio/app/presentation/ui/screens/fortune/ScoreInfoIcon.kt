/*
 * Draws a 14 dp info icon tinted with the theme's paperWeathered colour, with a spoken label for
 * screen readers.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors

/** The `info` icon (soft `paperWeathered` ink) labelled 评分说明. */
internal class ScoreInfoIcon(
    private val colors: InkWashColors,
) {
    /**
     * Content must be called from composition because it loads a painter resource and emits an
     * Icon.
     */
    @Composable
    fun Content() {
        // A non-null contentDescription gives accessibility services a label for the icon.
        Icon(
            painter = painterResource(id = InkIcons.info),
            contentDescription = "评分说明",
            modifier = Modifier.size(14.dp),
            tint = colors.paperWeathered,
        )
    }
}
