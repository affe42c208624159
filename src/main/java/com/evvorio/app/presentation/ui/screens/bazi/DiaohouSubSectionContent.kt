/*
 * Draws the self-analysis block of a DiaoHou result inside the caller's Column. It has three
 * parts, top to bottom. A header row pairs an optional score with the three god-presence flags,
 * which are handed to GodStatusIndicators. Below that comes one group of rows for each non-null
 * entry in diaoHouPositions, each with a label, a god name, a root marker, a weight and indented
 * detail lines. Last comes an interpretation box. Each part is skipped when its data is missing,
 * so the block shrinks rather than showing empty headings.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evvorio.app.domain.model.DiaoHouSelfAnalysis
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme

@Composable
internal fun ColumnScope.DiaohouSubSectionContent(sa: DiaoHouSelfAnalysis, colors: InkWashColors, climateColorVal: Color) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxWidth()
    ) {
        // When selfScore is null, the score column is left out completely and the indicator column
        // takes the whole row width.
        sa.selfScore?.let { score ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    "$score",
                    color = climateColorVal,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                Text("自身评分", color = colors.paperWeathered, style = MaterialTheme.typography.labelSmall)
            }
        }
        // weight(1f) gives this column all the width left over after the score column and the 12
        // dp gap.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            GodStatusIndicators(
                sa.hasPrimaryGod,
                sa.hasSecondaryGod,
                sa.hasAuxiliaryGod
            )
        }
    }

    // A null list and null entries both reduce to an empty list. In that case the heading and
    // spacers below are skipped instead of showing a heading with no rows under it.
    val diaoHouPositions = sa.diaoHouPositions?.filterNotNull() ?: emptyList()
    if (diaoHouPositions.isNotEmpty()) {
        Spacer(modifier = Modifier.height(12.dp))
        Text("用神位置", color = colors.paperWeathered, style = MaterialTheme.typography.labelSmall)
        Spacer(modifier = Modifier.height(6.dp))
        diaoHouPositions.forEach { pos ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)
            ) {
                // The label falls back from position to pillar to an empty string, and its colour
                // comes from the entry's element through lqElementColor.
                Text(
                    pos.position ?: pos.pillar ?: "",
                    color = lqElementColor(pos.element),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Medium
                )
                // The god name follows the same fallback: godName, then god, then an empty string.
                Text(
                    pos.godName ?: pos.god ?: "",
                    color = colors.paperAged,
                    style = MaterialTheme.typography.labelSmall
                )
                // hasRoot is nullable, so only an explicit true shows the marker; null and false
                // render the same way.
                if (pos.hasRoot == true) {
                    Text("有根", color = InkWashTheme.colors.success, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Medium)
                }
                // Drawn only when positionWeight is set; the text is whatever
                // formatWeightMultiplier returns, followed by ×.
                pos.positionWeight?.let { weight ->
                    Text("${formatWeightMultiplier(weight)}×", color = colors.bronze, style = MaterialTheme.typography.labelSmall)
                }
            }
            // Root detail is only shown for positions that actually have a root
            val rootDetail = pos.takeIf {
                it.hasRoot == true
            }?.rootDetail?.takeIf { it.isNotBlank() }
            // rootDetail is null when hasRoot is not true or the detail is blank, so no empty "根："
            // line appears.
            if (rootDetail != null) {
                Text(
                    "根：$rootDetail",
                    color = InkWashTheme.colors.success.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(start = 12.dp)
                )
            }
            // Blank explanations are dropped here, but the interpretation below is only checked
            // for null, so an empty interpretation still renders an empty Text.
            val positionExplanation = pos.positionExplanation?.takeIf { it.isNotBlank() }
            if (positionExplanation != null) {
                Text(
                    positionExplanation,
                    color = colors.paperWeathered,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(start = 12.dp)
                )
            }
            pos.interpretation?.let {
                Text(
                    it,
                    color = colors.paperWeathered,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(start = 12.dp)
                )
            }
        }
    }

    // Both the spacer and the box appear only for non-blank text, and they use the same climate
    // colour as the score.
    if (!sa.selfInterpretation.isNullOrBlank()) {
        Spacer(modifier = Modifier.height(12.dp))
        LqInterpretationBox(sa.selfInterpretation, climateColorVal)
    }
}
