/*
 * Shows the current two-hour Qimen period on the home screen. The card loads a summary and a list
 * of action recommendations in parallel, each into its own set of state holders, and draws from
 * them. The summary alone decides which state the card shows, and the recommendations only add
 * lines when present. QimenSummaryContent lays out the header, a nine-palace grid from LuoshuGrid
 * with the auspicious doors' palaces marked, and up to three advice lines. A retry bumps a key
 * that reruns both loads.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvorio.app.data.NetworkClient
import com.evvorio.app.domain.model.QimenActionRecommendations
import com.evvorio.app.domain.model.QimenCurrentSummary
import com.evvorio.app.presentation.ui.components.InkCardOutlined
import com.evvorio.app.presentation.ui.components.InkErrorState
import com.evvorio.app.presentation.ui.components.InkLoadingState
import com.evvorio.app.presentation.ui.components.InkTag
import com.evvorio.app.presentation.ui.components.InkTagVariant
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 洛书九宫（上南下北，自左上起逐行）：宫名与方位；洛书数依次为 [LUOSHU_NUMBERS]。 */
private val LUOSHU_PALACES = listOf(
    "巽" to "东南", "离" to "南", "坤" to "西南",
    "震" to "东", "中" to "中", "兑" to "西",
    "艮" to "东北", "坎" to "北", "乾" to "西北",
)
/**
 * Read by index alongside LUOSHU_PALACES: the character at position i belongs to the palace at
 * position i, so both must keep nine entries in the same order.
 */
private const val LUOSHU_NUMBERS = "492357816"

/**
 * 奇门时局卡：当前时辰的局（阴阳遁、局数）、吉凶、吉门所在九宫与时辰行动宜忌，
 * 数据来自 /qimen/current-summary 与 /qimen/action-recommendations；点卡进入奇门排盘。
 */
@Composable
fun QimenTimeCard(onNavigateToQimen: () -> Unit) {
    val colors = InkWashTheme.colors
    // One Gson per composition of the card, shared by both loads and kept across recompositions
    // and retries.
    val gson = remember { Gson() }
    val summaryData = remember { mutableStateOf<QimenCurrentSummary?>(null) }
    val summaryError = remember { mutableStateOf(false) }
    val summaryLoaded = remember { mutableStateOf(false) }
    val actionsData = remember { mutableStateOf<QimenActionRecommendations?>(null) }
    val actionsError = remember { mutableStateOf(false) }
    val actionsLoaded = remember { mutableStateOf(false) }
    // Incremented only by the retry button. Each change restarts the LaunchedEffect below, which
    // cancels any loads still running under the previous key, since they are its child coroutines.
    var reloadKey by remember { mutableIntStateOf(0) }

    LaunchedEffect(reloadKey) {
        // The error flags are cleared before relaunching so that, while no summary is held, the
        // card falls back to the loading state instead of staying on the error.
        summaryError.value = false
        actionsError.value = false
        // Both requests block their thread, so each runs on IO; they write state back on Main.
        launch(Dispatchers.IO) {
            loadCurrentSummary(NetworkClient.client, gson, summaryData, summaryError, summaryLoaded)
        }
        launch(Dispatchers.IO) {
            loadQimenActions(NetworkClient.client, gson, actionsData, actionsError, actionsLoaded)
        }
    }

    val summary = summaryData.value
    InkCardOutlined(
        modifier = Modifier.fillMaxWidth(),
        onClick = onNavigateToQimen,
        borderColor = colors.bronze.copy(alpha = 0.3f),
    ) {
        // A held summary wins over the error flag, so the error view appears only when no summary
        // exists. A failed actions request has no view of its own; the card simply shows no advice
        // lines.
        when {
            summary != null -> QimenSummaryContent(summary, actionsData.value)
            summaryError.value -> InkErrorState("奇门时局获取失败", onRetry = { reloadKey++ })
            else -> InkLoadingState("起局中…")
        }
    }
}

@Composable
private fun QimenSummaryContent(summary: QimenCurrentSummary, actions: QimenActionRecommendations?) {
    val colors = InkWashTheme.colors
    // A missing level counts as 5, which falls in the neutral band. The bands are 7 and above
    // auspicious, 4 to 6 neutral, and below 4 inauspicious; a level of 3, for example, gives the
    // cinnabar tag.
    val level = summary.auspiciousLevel ?: 5
    val (levelText, levelColor) = when {
        level >= 7 -> "吉" to colors.success
        level >= 4 -> "平" to colors.bronze
        else -> "凶" to colors.cinnabar
    }
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            // orEmpty keeps a missing branch or time range from printing as the text null.
            Text(
                text = "${summary.currentHourBranch.orEmpty()}时 · ${summary.timeRange.orEmpty()}",
                style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                fontWeight = FontWeight.Bold,
                color = colors.paperNew,
            )
            Text(
                text = "${summary.yinYang.orEmpty()}${summary.basePattern ?: ""}局",
                style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
                color = colors.paperWeathered,
            )
        }
        InkTag(text = "时局 $levelText", color = levelColor, variant = InkTagVariant.Filled)
    }
    Spacer(Modifier.height(10.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Only the palace names of the auspicious doors are passed on; doors without one are
        // dropped by mapNotNull.
        LuoshuGrid(auspiciousPalaces = summary.auspiciousDoors.orEmpty().mapNotNull { it.palaceName })
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            summary.bestSuggestion?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                    color = colors.paperAged,
                )
            }
            // actions is null while its request runs or after it fails, and orEmpty makes both
            // cases draw nothing. At most two recommended actions and one warned action are shown.
            actions?.recommendations.orEmpty().take(2).forEach { item ->
                ActionLine("宜", "${item.doorName.orEmpty()} ${item.direction.orEmpty()} ${item.actionText.orEmpty()}", colors.success)
            }
            actions?.warnings.orEmpty().take(1).forEach { item ->
                ActionLine("忌", "${item.doorName.orEmpty()} ${item.direction.orEmpty()} ${item.actionText.orEmpty()}", colors.cinnabar)
            }
        }
    }
    summary.nextHourChange?.let {
        Spacer(Modifier.height(8.dp))
        Text(
            text = it,
            style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
            color = colors.paperWeathered,
        )
    }
}

@Composable
private fun ActionLine(tag: String, text: String, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        InkTag(text = tag, color = color, variant = InkTagVariant.Outlined)
        Spacer(Modifier.width(6.dp))
        // trim removes the spaces left at the ends when the door or action fields are empty; a gap
        // in the middle stays.
        Text(
            text = text.trim(),
            style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
            color = InkWashTheme.colors.paperAged,
        )
    }
}

/** 九宫小图：吉门所在宫以青色标出，其余淡墨。 */
@Composable
private fun LuoshuGrid(auspiciousPalaces: List<String>) {
    val colors = InkWashTheme.colors
    // Position i maps to column i % 3 and row i / 3, so index 5, the palace 兑, sits in column 2 of
    // row 1. A palace is highlighted when any auspicious palace name starts with its one-character
    // label.
    val doors = LUOSHU_PALACES.mapIndexed { i, (label, direction) ->
        val lucky = auspiciousPalaces.any { it.startsWith(label) }
        PalaceDoor(label, i % 3, i / 3, if (lucky) colors.success else colors.inkMist, direction, LUOSHU_NUMBERS[i].toString())
    }
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // groupBy keeps rows in first-seen order, which is top to bottom because the list runs row
        // by row. The sort by column keeps each row's cells left to right.
        doors.groupBy { it.row }.values.forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                row.sortedBy { it.col }.forEach { door ->
                    Box(
                        modifier = Modifier
                            .size(22.dp)
                            .background(door.color.copy(alpha = 0.12f), RoundedCornerShape(2.dp))
                            .border(0.5.dp, door.color.copy(alpha = 0.5f), RoundedCornerShape(2.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = door.label,
                            style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
                            color = door.color,
                        )
                    }
                }
            }
        }
    }
}
