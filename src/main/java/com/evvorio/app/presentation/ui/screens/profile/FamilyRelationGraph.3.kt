package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvorio.app.data.GraphEdge
import com.evvorio.app.presentation.ui.theme.InkWashTheme

// 关系详情面板
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RelationDetailPanel(edge: GraphEdge) {
    val colors = InkWashTheme.colors
    // mutualAnalysis may be null; then only the special-relation chips can appear, and with none
    // of them the panel is an empty bordered box.
    val ma = edge.mutualAnalysis
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp).clip(RoundedCornerShape(2.dp))
            .border(1.dp, colors.inkWash.copy(alpha = 0.3f), RoundedCornerShape(2.dp)).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Each section is emitted only when its value is non-null, and spacedBy spaces only
        // emitted children, so skipped sections leave no gaps.
        ma?.forwardEffect?.let { effect ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Text("→", style = MaterialTheme.typography.bodySmall, color = colors.success, fontWeight = FontWeight.Bold)
                // weight(1f) gives the text the width left after the arrow, so long text wraps
                // instead of pushing the arrow out.
                Text(effect, style = MaterialTheme.typography.bodySmall, color = colors.paperAged, modifier = Modifier.weight(1f))
            }
        }
        // Reverse direction uses a left arrow in cinnabar, against the success colour of the
        // forward arrow.
        ma?.backwardEffect?.let { effect ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Text("←", style = MaterialTheme.typography.bodySmall, color = colors.cinnabar, fontWeight = FontWeight.Bold)
                Text(effect, style = MaterialTheme.typography.bodySmall, color = colors.paperAged, modifier = Modifier.weight(1f))
            }
        }
        // Advice sits on a cinnabar-wash background to set it apart from the two effect rows.
        ma?.advice?.let { advice ->
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(2.dp)).background(colors.cinnabarWash).padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top
            ) {
                Text("※", style = MaterialTheme.typography.bodySmall, color = colors.cinnabar, fontWeight = FontWeight.Bold)
                Text(advice, style = MaterialTheme.typography.bodySmall, color = colors.paperAged, modifier = Modifier.weight(1f))
            }
        }
        // Null and empty lists are treated alike, so an empty list never adds a blank chip row or
        // its spacing.
        edge.specialRelations?.takeIf { it.isNotEmpty() }?.let { specials ->
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                specials.forEach { special ->
                    Box(modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(colors.bronze.copy(alpha = 0.1f)).padding(horizontal = 6.dp, vertical = 2.dp)) {
                        Text(getSpecialRelationLabel(special), style = MaterialTheme.typography.labelSmall, color = colors.bronze, fontWeight = FontWeight.Medium)
                    }
                }
            }
        }
    }
}
