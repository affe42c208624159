package com.evvorio.app.presentation.ui.screens.hehun

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.utils.ShiChenUtils
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import java.time.LocalTime

/**
 * 合婚页面
 */

/**
 * 时辰选择对话框
 */
@Composable
private fun HehunTimePickerDialog(
    time: LocalTime,
    onTimeSelected: (LocalTime) -> Unit,
    onDismiss: () -> Unit
) {
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions

    // 时辰选项（12个时辰）
    val shichenList = listOf(
        0 to "子时 (23-1点)",
        1 to "丑时 (1-3点)",
        2 to "寅时 (3-5点)",
        3 to "卯时 (5-7点)",
        4 to "辰时 (7-9点)",
        5 to "巳时 (9-11点)",
        6 to "午时 (11-13点)",
        7 to "未时 (13-15点)",
        8 to "申时 (15-17点)",
        9 to "酉时 (17-19点)",
        10 to "戌时 (19-21点)",
        11 to "亥时 (21-23点)"
    )

    // 将LocalTime转换为时辰索引（用于初始滚动定位）
    val initialShichenIndex = ShiChenUtils.getShiChenIndex(time.hour)
    // Holds the raw hour of the passed time until a row is tapped, so confirming without a tap
    // returns that hour with the minutes dropped. It has no key, so a different `time` passed
    // while the dialog stays open does not reset it.
    var selectedHour by remember { mutableIntStateOf(time.hour) }

    // 添加可滚动状态
    val scrollState = rememberScrollState()
    val density = LocalDensity.current

    // Runs once when the dialog enters composition. Later taps change only the highlight and do
    // not scroll.
    LaunchedEffect(Unit) {
        // 根据选中的时辰索引计算滚动位置（每个时辰高度约44dp，留出80dp偏移）
        val itemHeight = 44 * 1 // 每个时辰的高度（dp）
        val targetIndex = initialShichenIndex
        // 44dp approximates one row: 12dp padding above and below plus the text line. Changing the
        // row padding or text style shifts the result. Example: index 5 gives 5 * 44 - 80 = 140dp.
        // Indexes 0 and 1 clamp to 0.
        val scrollPosition = Math.max(0, targetIndex * itemHeight - 80)

        // scrollTo takes pixels, so the dp offset is converted with the current density.
        scrollState.scrollTo(with(density) { scrollPosition.dp.roundToPx() })
    }

    // Confirming does not close the dialog itself. Closing is left to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    // 以选中的小时构造时间
                    val hour = selectedHour
                    onTimeSelected(LocalTime.of(hour, 0))
                }
            ) {
                Text("确定", color = colors.automaticBtn)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消", color = colors.mutedNew)
            }
        },
        title = {
            Text(
                "选择时辰",
                modifier = Modifier.fillMaxWidth(),
                color = colors.paperNew,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge.copy(
                    fontFamily = inkKaiFamily
                )
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 时辰选择器
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Shares scrollState with the effect above. The 200dp box shows only part of
                    // the 12 rows, so the list must scroll.
                    Column(
                        modifier = Modifier
                            .verticalScroll(scrollState),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        shichenList.forEach { (index, name) ->
                            val isSelected = when {
                                // 子时特殊处理（23-1点，跨夜）
                                index == 0 -> selectedHour == 23 || selectedHour == 0
                                // 其他时辰：起始小时或中间小时视为选中
                                else -> {
                                    val shichenStartHour = index * 2
                                    // Each period covers the hour before its even hour and the
                                    // even hour itself, so 卯时 (index 3) matches 5..6 and hour 7
                                    // falls to 辰时 (7..8). With 子时 taking 23 and 0, each of the 24
                                    // hours highlights exactly one row.
                                    selectedHour in (shichenStartHour - 1)..shichenStartHour
                                }
                            }

                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(dimensions.buttonCornerRadius))
                                    .background(
                                        if (isSelected) {
                                            colors.success.copy(alpha = 0.15f)
                                        } else {
                                            Color.Transparent
                                        }
                                    )
                                    .clickable {
                                        // 根据时辰索引更新小时值（取中间值）
                                        selectedHour = when (index) {
                                            // A tap stores one representative hour per period: 0
                                            // for 子时, otherwise index * 2, e.g. 6 for 卯时. The
                                            // confirmed time therefore always has minute 0.
                                            0 -> 0  // 子时选择0点作为代表
                                            else -> index * 2  // 其他时辰取中间值（如卯时5-7点，选6点）
                                        }
                                    }
                                    .padding(horizontal = 16.dp, vertical = 12.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Text(
                                    text = name,
                                    color = if (isSelected) colors.success else colors.paperNew,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                    style = MaterialTheme.typography.bodyMedium.copy(
                                        fontFamily = inkKaiFamily
                                    )
                                )
                            }
                        }
                    }
                }
            }
        },
        containerColor = colors.inkMedium
    )
}
