package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.utils.MoonPhaseCalculator
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * Lays out every moon phase in two rows, all tinted bronze.
 */
@Composable
fun MoonPhaseLegend(colors: InkWashColors) {
    // Entries come in declaration order, so reordering the enum reorders the legend.
    val phases = MoonPhaseCalculator.MoonPhase.entries

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // First row: the first four phases
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            phases.take(4).forEach { phase ->
                LegendItem(
                    phase = phase,
                    color = colors.bronze
                )
            }
        }
        
        Spacer(modifier = Modifier.height(6.dp))
        
        // Second row: the remaining phases
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Every phase after the first four lands in this row, so more than eight phases crowd
            // it, and four or fewer leave it empty.
            phases.drop(4).forEach { phase ->
                LegendItem(
                    phase = phase,
                    color = colors.bronze
                )
            }
        }
    }
}

@Composable
private fun LegendItem(phase: MoonPhaseCalculator.MoonPhase, color: Color) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        MoonIcon(phase = phase, size = 16.dp, color = color)
        // The label uses the icon's color at 0.8 alpha, so the text reads slightly fainter than
        // its 16 dp icon.
        Text(
            text = phase.displayName,
            color = color.copy(alpha = 0.8f),
            style = MaterialTheme.typography.labelSmall.copy(
                fontFamily = inkKaiFamily
            )
        )
    }
}
