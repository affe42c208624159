/*
 * Wraps the reflection text field's inner field in a Box. While the shared reflection state is
 * empty, a faded hint question is shown beneath the field.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

// Decoration box of the reflection field: shows a placeholder while the text is empty
@Composable
internal fun WeeklyReviewCardBox(
    innerTextField: @Composable () -> Unit,
    colors: InkWashColors,
    reflectionText: MutableState<String>
) {
    Box {
        // Uses isEmpty rather than isBlank, so the hint disappears as soon as any character is
        // typed, even a space.
        if (reflectionText.value.isEmpty()) {
            Text(
                text = "本周坚持了什么？哪天有所松懈？下周想改善什么？",
                color = colors.paperWeathered.copy(alpha = 0.4f),
                fontSize = 13.sp,
                fontFamily = inkKaiFamily,
                lineHeight = 20.sp
            )
        }
        // Drawn after the hint, so the editable field stacks on top of it.
        innerTextField()
    }
}
