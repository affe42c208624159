package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.model.FiveElementsBalance
import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.presentation.ui.theme.InkWashTheme

/** 五行力量：每行一条，长度按该行在四柱（含藏干）中的个数。 */
@Composable
fun FiveElementsCard(fiveElements: FiveElementsBalance) {
    val colors = InkWashTheme.colors
    val total = fiveElements.getTotal().coerceAtLeast(1)
    LqDetailPanelContainer("五行力量", "行", colors.bronze) {
        Element.entries.forEach { element ->
            val count = fiveElements.elementCount(element)
            Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(element.chinese, color = fiveElementColor(element, colors), modifier = Modifier.width(24.dp))
                Box(Modifier.weight(1f).height(6.dp).background(colors.inkLight)) {
                    Box(
                        Modifier.fillMaxWidth(count.toFloat() / total).fillMaxHeight()
                            .background(fiveElementColor(element, colors))
                    )
                }
                Text("$count", color = colors.paperAged, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(start = 8.dp))
            }
        }
    }
}
