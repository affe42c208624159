/*
 * Renders the love-and-marriage status panel as one column of icon-and-text rows, favorable
 * factors first and unfavorable ones second, both read from one LoveMarriageSummaryData. The two
 * lists go through the same row layout and differ only in icon, tint and text color. A thin
 * divider appears only when both lists have entries. A local flag records whether any row was
 * drawn, and a centered placeholder line fills the panel when neither list has any.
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

import com.evvorio.app.domain.model.LoveMarriageSummaryData
import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * “感情状况”展开面板内容
 * - 合并：支持的因素 + 不支持的因素
 * - 样式：绿色勾（优势），朱砂色叉（劣势）
 */
@Composable
internal fun LoveMarriageStatusPanelContent(
    summary: LoveMarriageSummaryData,
    colors: InkWashColors
) {
    // Holding both lists in local vals lets the later isNullOrEmpty checks narrow them before
    // forEach walks them.
    val favorableFactors = summary.favorableFactors
    val unfavorableFactors = summary.unfavorableFactors
    // Set once any factor row has been rendered
    var hasFactors = false

    // The 12 dp padding surrounds the whole panel, including the placeholder text.
    Column(
        modifier = Modifier.padding(12.dp)
    ) {
        // 1. 渲染支持因素（绿色勾）
        if (!favorableFactors.isNullOrEmpty()) {
            // Each factor string becomes its own row with 3 dp of vertical padding and 6 dp
            // between the icon and the text.
            favorableFactors.forEach { factor ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The row aligns children to the top, but the icon overrides that and centers
                    // itself, so beside a factor that wraps to two lines the icon sits level with
                    // the middle of both lines. contentDescription is null, so screen readers
                    // announce only the factor text.
                    Icon(
                        imageVector = Icons.Rounded.CheckCircle,
                        contentDescription = null,
                        tint = colors.success,
                        modifier = Modifier
                            .size(14.dp)
                            .align(Alignment.CenterVertically)
                    )
                    // Favorable text uses paperAged and unfavorable text uses paperWeathered, so
                    // the two groups differ in text tone as well as in icon.
                    Text(
                        text = factor,
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.paperAged
                    )
                }
                // The flag is only set inside a non-empty list, so it becomes true exactly when at
                // least one list has an entry.
                hasFactors = true
            }
        }

        // 分隔线（可选，如果两边都有东西才加）
        if (!favorableFactors.isNullOrEmpty() && !unfavorableFactors.isNullOrEmpty()) {
            // With two favorable factors and no unfavorable ones, no divider is drawn. The 0.08
            // alpha keeps the line very faint.
            Divider(
                thickness = 0.5.dp,
                color = colors.paperWeathered.copy(alpha = 0.08f)
            )
        }

        // 2. 渲染不支持因素（朱砂色叉）
        if (!unfavorableFactors.isNullOrEmpty()) {
            unfavorableFactors.forEach { factor ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Cancel,
                        contentDescription = null,
                        tint = colors.cinnabar,
                        modifier = Modifier
                            .size(14.dp)
                            .align(Alignment.CenterVertically)
                    )
                    Text(
                        text = factor,
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.paperWeathered
                    )
                }
                hasFactors = true
            }
        }

        // The flag is a plain local, so it starts false again each time this composable runs. With
        // both lists null or empty, it stays false and the placeholder shows.
        if (!hasFactors) {
            // Modifier.align here comes from the Column scope, so only this line is centered while
            // the factor rows fill the width.
            Text(
                text = "暂无详细因素",
                style = MaterialTheme.typography.labelSmall,
                color = colors.paperWeathered.copy(alpha = 0.6f),
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
        }
    }
}
