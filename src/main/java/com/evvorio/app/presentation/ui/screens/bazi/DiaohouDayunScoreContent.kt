/*
 * Shows the dayun diaohou score as a small bronze label in a row, out of a fixed maximum of 40.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.evvorio.app.domain.model.DiaoHouDayunAnalysis
import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * 大运调候评分（满分 40）
 */
@Composable
internal fun RowScope.DiaohouDayunScoreContent(
    da: DiaoHouDayunAnalysis,
    colors: InkWashColors
) {
    // A null dayunScore draws nothing, so the row gets no empty label; a score of 32 reads "评分:
    // 32/40".
    da.dayunScore?.let { score ->
        Text(
            text = "评分: $score/40",
            color = colors.bronze,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
