/*
 * Renders a padded column that lists a child summary's favorable factors, each with a check icon
 * in the success color, followed by its unfavorable factors, each with a cancel icon in cinnabar.
 * The summary and colors are fixed at construction and are read on each call to invoke, which must
 * run inside a composition. A thin divider appears only when both lists have items. A centered
 * placeholder label replaces both lists when neither has any.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.model.ChildrenSummaryData
import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * ChildrenCurrentStatusPanel content: the favorable and unfavorable factors
 */
internal class ChildrenCurrentStatusPanelContent(
    private val summary: ChildrenSummaryData,
    private val colors: InkWashColors
) {
    @Composable
    operator fun invoke() {
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top, modifier = Modifier.padding(all = 12.dp)) {
            // Records whether either list drew at least one row. Being a local, it starts false on
            // every recomposition, so the placeholder always reflects the current summary.
            var hasFactors = false

            // Null and empty lists are treated alike: either one skips this section entirely.
            if (!summary.favorableFactors.isNullOrEmpty()) {
                hasFactors = true
                summary.favorableFactors.forEach { factor ->
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                        // The icon is centered against the row's height, so next to wrapped
                        // multi-line text it sits mid-height, not at the top the row requests.
                        Icon(imageVector = Icons.Rounded.CheckCircle, contentDescription = null, tint = colors.success, modifier = Modifier.size(14.dp).align(Alignment.CenterVertically))
                        Text(text = factor, style = MaterialTheme.typography.bodySmall, color = colors.paperAged)
                    }
                }
            }

            // For example, two favorable factors and zero unfavorable ones give no divider.
            if (!summary.favorableFactors.isNullOrEmpty() && !summary.unfavorableFactors.isNullOrEmpty()) {
                Divider(thickness = 0.5.dp, color = colors.paperWeathered.copy(alpha = 0.08f))
            }

            if (!summary.unfavorableFactors.isNullOrEmpty()) {
                hasFactors = true
                summary.unfavorableFactors.forEach { factor ->
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                        Icon(imageVector = Icons.Rounded.Cancel, contentDescription = null, tint = colors.cinnabar, modifier = Modifier.size(14.dp).align(Alignment.CenterVertically))
                        Text(text = factor, style = MaterialTheme.typography.bodySmall, color = colors.paperWeathered)
                    }
                }
            }

            if (!hasFactors) {
                Text(text = "暂无详细因素", color = colors.paperWeathered.copy(alpha = 0.6f), style = MaterialTheme.typography.labelSmall, modifier = Modifier.align(Alignment.CenterHorizontally))
            }
        }
    }
}
