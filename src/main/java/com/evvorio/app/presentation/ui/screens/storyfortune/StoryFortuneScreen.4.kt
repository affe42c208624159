package com.evvorio.app.presentation.ui.screens.storyfortune

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

// Expandable section header: a bordered, clickable row with a title and a toggle label.
@Composable
private fun ExpandableSectionHeader(
    title: String,
    expanded: Boolean,
    accent: Color,
    onToggle: () -> Unit
) {
    val colors = InkWashTheme.colors
    // Modifier order matters: clip comes before clickable so the ripple stays inside the rounded
    // corners, and padding comes last so the whole row, padding included, takes the tap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(2.dp))
            .border(1.dp, accent.copy(alpha = 0.2f), RoundedCornerShape(2.dp))
            .background(colors.inkDense, RoundedCornerShape(2.dp))
            .clickable(onClick = onToggle)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall.copy(fontFamily = inkKaiFamily),
            color = accent,
            fontWeight = FontWeight.Bold
        )
        // The label names the action a tap will perform, so an expanded section offers collapse.
        // No state is held here; the caller owns expanded and must flip it in onToggle.
        Text(
            text = if (expanded) "收起 ▲" else "展开 ▼",
            style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily),
            color = accent.copy(alpha = 0.8f)
        )
    }
}
