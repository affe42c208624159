/*
 * Renders a stored interpretation as a top-aligned column of optional sections. Each section
 * appears only when its field is present.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evvorio.app.domain.model.QimenInterpretation

class InterpretationContent(
    private val interpretation: QimenInterpretation
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Add spacing
            Spacer(modifier = Modifier.height(12.dp))

            // Display Zhi Fu & Zhi Shi interpretation
            interpretation.zhiFuZhiShi?.let { zhiFuZhiShi ->
                ZhiFuZhiShiSection(zhiFuZhiShi)
            }

            // Add spacing
            Spacer(modifier = Modifier.height(12.dp))

            // Display Auspicious summary
            interpretation.auspiciousSummary?.let { summary ->
                AuspiciousSummarySection(summary)
            }

            // Add spacing
            Spacer(modifier = Modifier.height(12.dp))

            // Display palace analyses
            interpretation.palaceAnalyses?.let { palaceAnalyses ->
                if (palaceAnalyses.isNotEmpty()) {
                    PalaceAnalysisList(palaceAnalyses)
                }
            }
        }
    }
}
