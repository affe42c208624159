package com.evvorio.app.presentation.ui.screens.storyfortune

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.components.BrushDot
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

// Bullet row with an accent dot, a bold title and a body text below it.
@Composable
private fun IntroBullet(title: String, body: String, accent: Color, bodyColor: Color) {
    // Top alignment keeps the dot beside the title even when the body wraps onto several lines and
    // makes the column taller.
    Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
        // With the row aligned to the top, the 4dp top padding lowers the dot so it lines up with
        // the title's first line instead of the row's upper edge.
        BrushDot(modifier = Modifier.padding(top = 4.dp), size = 6.dp, accent = accent)
        Spacer(modifier = Modifier.width(8.dp))
        Column {
            Text(
                text = title,
                color = accent,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily)
            )
            // The gap is only 2dp so the title and body read as one item.
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = body,
                color = bodyColor,
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily)
            )
        }
    }
}

// Section heading for the result: accent dot followed by a bold label.
@Composable
private fun ResultSectionLabel(text: String, accent: Color) {
    // Here the dot sits beside a single text, so centring them vertically lines them up without
    // the top padding the intro bullet needs.
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        BrushDot(size = 6.dp, accent = accent)
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = text,
            color = accent,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily)
        )
    }
}
