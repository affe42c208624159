package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.domain.utils.MoonPhaseCalculator
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import java.util.Locale

/**
 * Year and month come from the caller but the day comes from info, so the caller must pass values
 * for the same date.
 */
@Composable
private fun MoonPhaseDayDialog(
    year: Int,
    month: Int,
    info: MoonPhaseCalculator.MoonPhaseInfo,
    onDismiss: () -> Unit
) {
    val colors = InkWashTheme.colors
    // Fixed locale keeps the decimal separator a dot whatever the device locale. One decimal place
    // is shown, so an age of 14.76 displays as "14.8".
    val ageStr = String.format(Locale.CHINA, "%.1f", info.age)
    // Interpretation and advice depend only on the phase, so days in the same phase show the same
    // text.
    val interpretation = moonPhaseInterpretation(info.phase)
    val advice = moonPhaseDayAdvice(info.phase)
    // Tapping outside and the confirm button both call onDismiss. The dialog holds no visibility
    // state, so the caller must clear it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(text = "收", color = colors.starGold, fontFamily = inkKaiFamily)
            }
        },
        title = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                MoonIcon(
                    phase = info.phase,
                    size = 36.dp,
                    color = colors.starGold,
                    age = info.age
                )
                Column {
                    Text(
                        text = "${year}年${month}月${info.day}日",
                        color = Color.White,
                        fontFamily = inkKaiFamily,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = "${info.phase.displayName} · 月龄 $ageStr 天",
                        color = colors.starGold,
                        fontFamily = inkKaiFamily,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = interpretation,
                    color = Color.White.copy(alpha = 0.78f),
                    fontFamily = inkKaiFamily,
                    lineHeight = 20.sp,
                    style = MaterialTheme.typography.bodySmall
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(2.dp))
                        .background(colors.starGold.copy(alpha = 0.1f))
                        .border(0.5.dp, colors.starGold.copy(alpha = 0.35f), RoundedCornerShape(2.dp))
                        .padding(horizontal = 10.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = "宜 · $advice",
                        color = colors.starGold,
                        fontFamily = inkKaiFamily,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        },
        containerColor = colors.nightSkyDeep,
        titleContentColor = Color.White,
        textContentColor = Color.White.copy(alpha = 0.78f)
    )
}
