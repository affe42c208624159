/*
 * Holds a composable function object that renders the share control's label, fixed at construction
 * from the sharing flag and the palette. Because the flag is captured, a new instance is needed
 * when sharing starts or ends.
 */
package com.evvorio.app.presentation.ui.screens.asterism

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

internal class DailySignSectionStatus(
    private val isSharing: Boolean,
    private val colors: InkWashColors,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The label switches to the in-progress text while isSharing is true. The colour stays the
        // same in both states.
        Text(
            text = if (isSharing) "生成中…" else "分享",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
            color = colors.info,
            style = MaterialTheme.typography.labelSmall.copy(
                fontFamily = inkKaiFamily,
            ),
        )
    }
}
