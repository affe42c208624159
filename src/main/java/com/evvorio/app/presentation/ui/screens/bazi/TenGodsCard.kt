package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.model.enums.TenGod
import com.evvorio.app.presentation.ui.theme.InkWashTheme

/** 十神分布：按出现次数从多到少，附其含义。 */
@Composable
fun TenGodsCard(tenGods: List<TenGod>) {
    val colors = InkWashTheme.colors
    val counts = TenGodsGrouping(tenGods).eachCount().entries.sortedByDescending { it.value }
    LqDetailPanelContainer("十神分布", "神", colors.bronze) {
        counts.forEach { (god, count) ->
            Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                Text("${god.chinese}×$count", color = colors.paperNew, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                Text(god.description, color = colors.paperWeathered, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
