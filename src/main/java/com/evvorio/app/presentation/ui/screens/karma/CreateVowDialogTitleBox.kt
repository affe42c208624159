/*
 * Composable that stacks a faded hint and the title input in one box, showing the hint only while
 * the title text is empty.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.sp

import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * Wraps the vow title field and shows a placeholder while the title is empty.
 */
@Composable
internal fun CreateVowDialogTitleBox(
    colors: InkWashColors,
    title: MutableState<String>,
    inner: @Composable () -> Unit,
) {
    Box(contentAlignment = Alignment.TopStart) {
        // Reading the state here means typing the first character recomposes and hides the hint,
        // and clearing the text brings it back.
        if (title.value.isEmpty()) {
            Text(
                "如：每日行善一次",
                fontFamily = inkKaiFamily,
                color = colors.paperWeathered.copy(alpha = 0.5f),
                fontSize = 14.sp,
            )
        }
        // Drawn after the hint so the field sits above it.
        inner()
    }
}
