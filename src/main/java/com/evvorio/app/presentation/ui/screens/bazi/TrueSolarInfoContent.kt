/*
 * Lays out a titled column of label/value rows for a true solar time correction: clock and
 * corrected times, the shift in minutes, optional period and date changes, and the longitude.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.model.TrueSolarTimeInfo
import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * 真太阳时信息面板
 */
@Composable
internal fun TrueSolarInfoContent(
    inkColors: InkWashColors,
    info: TrueSolarTimeInfo,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "真太阳时校正",
            style = MaterialTheme.typography.titleMedium,
            color = inkColors.paperNew
        )
        
        Spacer(modifier = Modifier.height(12.dp))
        
        // A missing time shows as a dash.
        TrueSolarInfoRow("钟表时", info.standardTime ?: "-")
        TrueSolarInfoRow("真太阳时", info.trueSolarTime ?: "-")
        // %+.1f always prints a sign and one decimal, e.g. -3 becomes -3.0 and 12 becomes +12.0,
        // using the default locale's separator.
        TrueSolarInfoRow("校正量", "${"%+.1f".format(info.correctionMinutes)} 分钟")
        
        // The period row appears only when the period changed; a null corrected period leaves the
        // quotes empty.
        if (info.timePeriodChanged) {
            TrueSolarInfoRow(
                "时辰", 
                "已变更为「${info.correctedTimePeriod ?: ""}」"
            )
        }
        
        // Only offsets of -1 and 1 add a date row; any other value adds nothing.
        when (info.dateOffset) {
            -1 -> TrueSolarInfoRow("日期", "回退一日")
            1 -> TrueSolarInfoRow("日期", "顺推一日")
        }
        
        // Two decimals, e.g. 116.4 shows as 116.40°.
        TrueSolarInfoRow("经度", "${"%.2f".format(info.longitude)}°")
    }
}
