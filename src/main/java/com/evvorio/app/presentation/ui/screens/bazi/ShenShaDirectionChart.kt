package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evvorio.app.domain.model.ShenShaMapItem
import com.evvorio.app.presentation.ui.theme.InkWashTheme

/** 神煞方位：按方位归组，吉神铜色、凶煞朱色。 */
@Composable
fun ShenShaDirectionChart(items: List<ShenShaMapItem>) {
    val colors = InkWashTheme.colors
    LqDetailPanelContainer("神煞方位", "煞", colors.cinnabar) {
        items.groupBy { it.direction.ifEmpty { "未定" } }.forEach { (direction, group) ->
            Text(direction, color = colors.paperAged, style = MaterialTheme.typography.labelMedium)
            group.forEach { item ->
                Text(
                    "${item.name}（${item.pillar ?: ""}${item.branch}）",
                    color = if (item.auspicious) colors.bronze else colors.cinnabar,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
