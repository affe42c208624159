/*
 * Draws the header row as a lazy item: a back button, a bold title filling the free width, and a
 * share chip shown only once a summary exists. Going back is handed to the supplied callback.
 * Tapping share only sets the shared flag to true, so whoever holds that MutableState must show
 * the dialog and reset it. Every color comes from the passed ink-wash palette.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evvorio.app.data.KarmaSummary
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/** Header (back + title + share) */
internal class KarmaHeaderItem(
    private val onNavigateBack: () -> Unit,
    private val colors: InkWashColors,
    private val summary: KarmaSummary?,
    private val showShareDialog: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Spacer(Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // KarmaBackIcon(colors) yields a composable lambda, so the trailing () calls it to
            // draw the icon inside the button.
            IconButton(onClick = onNavigateBack) { KarmaBackIcon(colors)() }
            // Weight 1f lets the title take all width left by the button and share chip, which
            // pushes the chip to the end.
            Text(
                "积善",
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily,
                    letterSpacing = 2.sp,
                ),
                color = colors.bronze,
                modifier = Modifier.weight(1f),
            )
            // While summary is null the chip is absent, so the share dialog cannot be opened
            // before data loads.
            if (summary != null) {
                // Clip comes before background so the fill follows the rounded corners. Clickable
                // comes before padding, so the padded area also responds to taps.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(2.dp))
                        .background(colors.inkDense)
                        .border(0.5.dp, colors.bronze.copy(alpha = 0.5f), RoundedCornerShape(2.dp))
                        .clickable { showShareDialog.value = true }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "分享",
                        color = colors.bronze,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = inkKaiFamily,
                    )
                }
            }
        }
    }
}
