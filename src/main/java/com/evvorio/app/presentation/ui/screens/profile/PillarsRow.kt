/*
 * Shows the chart's year, month, day and hour pillars side by side in one full-width row, one
 * PillarWithTenGodCard each. Every card gets the chart's day master so it can show its ten-god
 * relation. Animation delays step by 100 from 0 to 300, left to right.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.presentation.ui.screens.bazi.PillarWithTenGodCard

// 四柱和十神行
@Composable
internal fun ColumnScope.PillarsRow(chart: BaziChart) {
    // Inside this lambda the innermost receiver is RowScope, so Modifier.weight below sizes the
    // cards along the row, not along the outer column.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clipToBounds()  // 确保内容不会溢出边界
            .padding(horizontal = 0.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // All four cards use weight 1f, so each takes a quarter of the row's width.
        PillarWithTenGodCard(
            modifier = Modifier.weight(1f),
            pillar = chart.yearPillar,
            label = "年柱",
            animationDelay = 0,
            isDayMaster = false,
            dayMaster = chart.dayMaster
        )

        PillarWithTenGodCard(
            modifier = Modifier.weight(1f),
            pillar = chart.monthPillar,
            label = "月柱",
            animationDelay = 100,
            isDayMaster = false,
            dayMaster = chart.dayMaster
        )

        // Only the day pillar is flagged as the day master.
        PillarWithTenGodCard(
            modifier = Modifier.weight(1f),
            pillar = chart.dayPillar,
            label = "日柱",
            animationDelay = 200,
            isDayMaster = true,
            dayMaster = chart.dayMaster
        )

        PillarWithTenGodCard(
            modifier = Modifier.weight(1f),
            pillar = chart.hourPillar,
            label = "时柱",
            animationDelay = 300,
            isDayMaster = false,
            dayMaster = chart.dayMaster
        )
    }
}
