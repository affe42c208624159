/*
 * Renders a collapsible best-timing panel: a collapsed preview card, and an expanded view with
 * scan-range preset chips, an optional intent-weighting toggle, and a loading, error or
 * ranked-results area. The matched category is mapped to a weighting intent. Every query covers
 * today in the Asia/Shanghai zone through selectedDays−1 days later and calls queryBestTiming on
 * the IO dispatcher. The result is written back into the data, errorMsg and loading state. Only
 * the latest query job is kept, and each new request cancels the previous one. TimingResults lists
 * the slots through TimingSlotContent, with levelColor choosing accents and prettyDate formatting
 * dates.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evvorio.app.data.BestTimingData
import com.evvorio.app.data.BestTimingSlot
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardFeatured
import com.evvorio.app.presentation.ui.components.InkChip
import com.evvorio.app.presentation.ui.components.InkDetailSectionHeader
import com.evvorio.app.presentation.ui.components.InkErrorState
import com.evvorio.app.presentation.ui.components.InkLoadingState
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme

import java.time.LocalDate
import java.time.ZoneId

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 扫描区间预设芯片：天数 + 文案。 */
private val TIMING_PRESETS = listOf(
    7 to "未来7天",
    15 to "未来15天",
    30 to "未来30天",
)

/**
 * 按解卦结果的类别映射用神加权意图；
 * 未命中返回 null（走纯综合评分）。
 */
private fun categoryToTimingIntent(category: String?): String? = when (category) {
    "六甲" -> "求子"
    "功名" -> "事业"
    "婚姻" -> "姻缘"
    "家宅" -> "家宅"
    "疾病" -> "求医"
    "营商" -> "求财"
    "诉讼" -> "诉讼"
    else -> null
}

/**
 * 择吉行事——"逆向择时"子区域（折叠卡，默认收起）。
 * 加权意图默认取 matchedCategory 映射的用神。
 */
@Composable
fun BestTimingSection(
    matchedCategory: String?,
    modifier: Modifier = Modifier,
) {
    val colors = InkWashTheme.colors
    // This scope is tied to the composition, so queries still running are cancelled when the
    // section leaves the screen.
    val scope = rememberCoroutineScope()

    // Keyed on matchedCategory, so the intent is recomputed only when the category changes. An
    // unmapped or null category gives null here.
    val autoIntent = remember(matchedCategory) { categoryToTimingIntent(matchedCategory) }
    var expanded by remember { mutableStateOf(false) }
    var selectedDays by remember { mutableStateOf(7) }
    // Keyed on autoIntent, so a new category resets the toggle: it is on when a mapping exists and
    // off otherwise.
    var intentEnabled by remember(autoIntent) { mutableStateOf(autoIntent != null) }
    var loading by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var data by remember { mutableStateOf<BestTimingData?>(null) }
    // The running job is kept in state so that any later request can cancel it. Without this, a
    // slower earlier query could finish last and overwrite the newer result.
    var queryJob by remember { mutableStateOf<Job?>(null) }

    // Only the expand chip calls this. The preset, weighting and retry handlers below repeat the
    // same steps inline.
    fun runQuery() {
        // The loading flag is set and the old error cleared before the launch, so the result area
        // switches to the spinner on the next frame.
        loading = true
        errorMsg = null
        // The zone is fixed, so today is the Shanghai calendar date whatever the device zone is.
        val tz = ZoneId.of("Asia/Shanghai")
        val today = LocalDate.now(tz)
        val start = today
        // The range is inclusive of today. For example, selectedDays 7 gives today.plusDays(6),
        // which is seven calendar days. A value of 1 would give start equal to end.
        val end = today.plusDays((selectedDays - 1).toLong())
        // Weighting is sent only when the toggle is on and a mapping exists. Otherwise the intent
        // is null and the query uses pure composite scoring.
        val intent = if (intentEnabled) autoIntent else null
        queryJob?.cancel()
        queryJob = scope.launch {
            // The query runs off the main thread, and the assignments below run back on the
            // scope's dispatcher once withContext returns.
            val r = withContext(Dispatchers.IO) {
                queryBestTiming(start, end, region = null, intent = intent)
            }
            // Success clears the error and failure clears the data, so after completion at most
            // one of data and errorMsg is non-null.
            r.onSuccess {
                data = it
                errorMsg = null
            }.onFailure {
                // When the exception has no message, the fixed fallback text is shown instead.
                errorMsg = it.message ?: "择时推算失败"
                data = null
            }
            // This runs after either branch. A cancelled job never reaches it, but the job that
            // replaced it sets loading itself.
            loading = false
        }
    }

    Column(modifier = modifier.fillMaxWidth()) {
        InkDetailSectionHeader(
            title = "择吉行事",
            tag = if (expanded) "逆向择时" else null,
            accentColor = colors.bronze,
        )
        Spacer(Modifier.height(12.dp))

        // 折叠态：InkCard 预览 + 展开按钮
        AnimatedVisibility(visible = !expanded) {
            InkCard(
                modifier = Modifier.fillMaxWidth(),
                accentColor = colors.bronze,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "未来一周 · 行事择时",
                            color = colors.paperNew,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = if (autoIntent != null)
                                "结合您的卦象取用神（$autoIntent），自动排列理想吉时。"
                            else
                                "桂圆点线排列以定吉凶，自动排列理想吉时。",
                            color = colors.paperWeathered,
                            style = MaterialTheme.typography.bodySmall,
                            lineHeight = 18.sp,
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    // The first expansion starts a query. Re-expanding with data already present,
                    // or with a query in flight, does not start another one.
                    InkChip(
                        text = "展开",
                        selected = false,
                        onClick = {
                            expanded = true
                            if (data == null && !loading) runQuery()
                        },
                        accentColor = colors.bronze,
                    )
                }
            }
        }

        // 展开态：控制栏 + 结果
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                // 扫描区间
                Text(
                    text = "扫描区间",
                    color = colors.paperAged,
                    style = MaterialTheme.typography.labelMedium,
                )
                Spacer(Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each preset pair is destructured into a day count and a label. The chip is
                    // selected when its count equals selectedDays.
                    TIMING_PRESETS.forEach { (days, label) ->
                        InkChip(
                            text = label,
                            selected = selectedDays == days,
                            onClick = {
                                selectedDays = days
                                loading = true
                                errorMsg = null
                                val tz = ZoneId.of("Asia/Shanghai")
                                val today = LocalDate.now(tz)
                                val start = today
                                val end = today.plusDays((days - 1).toLong())
                                val intent = if (intentEnabled) autoIntent else null
                                queryJob?.cancel()
                                queryJob = scope.launch {
                                    // The range here is built from the tapped preset's days
                                    // instead of selectedDays, so it matches the chip just chosen.
                                    val r = withContext(Dispatchers.IO) {
                                        queryBestTiming(start, end, region = null, intent = intent)
                                    }
                                    r.onSuccess { data = it; errorMsg = null }
                                        .onFailure { err ->
                                            errorMsg = err.message ?: "择时推算失败"
                                            data = null
                                        }
                                    loading = false
                                }
                            },
                            accentColor = colors.bronze,
                        )
                    }
                }

                // 用神加权（需 matchedCategory 命中才可启用）
                if (autoIntent != null) {
                    // The weighting row exists only when the category maps to an intent, so the
                    // toggle can never turn on a null intent.
                    Spacer(Modifier.height(12.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "用神加权",
                            color = colors.paperAged,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        Spacer(Modifier.width(10.dp))
                        InkChip(
                            text = if (intentEnabled) "按「$autoIntent」加权 ✕" else "纯综合评分",
                            selected = intentEnabled,
                            onClick = {
                                intentEnabled = !intentEnabled
                                // 切换后立即按新设置重新查询
                                loading = true
                                errorMsg = null
                                val tz = ZoneId.of("Asia/Shanghai")
                                val today = LocalDate.now(tz)
                                val start = today
                                val end = today.plusDays((selectedDays - 1).toLong())
                                val intent = if (intentEnabled) autoIntent else null
                                queryJob?.cancel()
                                queryJob = scope.launch {
                                    // The intent captured just before this read intentEnabled
                                    // after it was flipped, so the request uses the chip's new
                                    // state.
                                    val r = withContext(Dispatchers.IO) {
                                        queryBestTiming(start, end, region = null, intent = intent)
                                    }
                                    r.onSuccess { data = it; errorMsg = null }
                                        .onFailure { err ->
                                            errorMsg = err.message ?: "择时推算失败"
                                            data = null
                                        }
                                    loading = false
                                }
                            },
                            accentColor = colors.cinnabar,
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))

                // 结果区域
                when {
                    // Loading is checked first, so stale data or errors stay hidden while a query
                    // runs. Errors come before data. When none of the three holds, nothing is
                    // drawn.
                    loading -> InkLoadingState(message = "推演良辰吉时…")
                    // The fallback is needed because errorMsg is a delegated state property, which
                    // Kotlin will not smart-cast to non-null.
                    errorMsg != null -> InkErrorState(
                        message = errorMsg ?: "择时推算失败",
                        onRetry = {
                            loading = true; errorMsg = null
                            val tz = ZoneId.of("Asia/Shanghai")
                            val today = LocalDate.now(tz)
                            val start = today
                            val end = today.plusDays((selectedDays - 1).toLong())
                            val intent = if (intentEnabled) autoIntent else null
                            queryJob?.cancel()
                            queryJob = scope.launch {
                                val r = withContext(Dispatchers.IO) {
                                    queryBestTiming(start, end, region = null, intent = intent)
                                }
                                r.onSuccess { data = it; errorMsg = null }
                                    .onFailure { err ->
                                        errorMsg = err.message ?: "择时推算失败"
                                        data = null
                                    }
                                loading = false
                            }
                        },
                    )
                    // The !! is needed for the same reason: a delegated property cannot be
                    // smart-cast, even right after the null check.
                    data != null -> TimingResults(data = data!!)
                }
            }
        }
    }
}

/**
 * Shows the ranked slots in order. The first slot gets a featured card in its level colour, and
 * the rest get plain cards.
 */
@Composable
private fun TimingResults(data: BestTimingData) {
    val colors = InkWashTheme.colors
    // An empty result list shows only a hint card and returns early, so no yong-shen line or
    // ranked cards are drawn.
    if (data.results.isEmpty()) {
        InkCard(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = "此区间未扫描到理想吉时，可尝试拉长扫描区间。",
                modifier = Modifier.fillMaxWidth(),
                color = colors.paperAged,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        return
    }
    // 结论引导：一句话点明取用神
    val ys = data.yongShen
    // The guiding line appears only when yongShen has non-blank text.
    if (!ys.isNullOrBlank()) {
        // The category is wrapped in full-width parentheses when present. When it is null, the
        // suffix is empty.
        val cat = data.category?.let { "（$it）" } ?: ""
        Text(
            text = "取用神「$ys」为择时之机$cat",
            color = colors.bronze,
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(Modifier.height(10.dp))
    }
    // 高亮首选（排名第一），后续为备选
    data.results.forEachIndexed { idx, slot ->
        if (idx == 0) {
            // The featured card takes its accent from the top slot's level, so a 大吉 top slot gets
            // a cinnabar accent.
            InkCardFeatured(
                modifier = Modifier.fillMaxWidth(),
                accentColor = levelColor(slot.level, colors),
            ) {
                // Ranks are one-based for display: index 0 shows as 1.
                TimingSlotContent(rank = idx + 1, slot = slot)
            }
        } else {
            InkCard(modifier = Modifier.fillMaxWidth()) {
                TimingSlotContent(rank = idx + 1, slot = slot)
            }
        }
        // Spacing is added only between cards, so no gap trails the last one. With three results,
        // two spacers are drawn.
        if (idx < data.results.lastIndex) Spacer(Modifier.height(10.dp))
    }
}

/**
 * Draws one slot: a rank circle, the formatted date with hour branch and time range, a level badge
 * with the score, and the reason when present.
 */
@Composable
private fun TimingSlotContent(rank: Int, slot: BestTimingSlot) {
    val colors = InkWashTheme.colors
    // One level colour drives the rank circle, the badge fill and border, and the badge text, each
    // at its own alpha.
    val lc = levelColor(slot.level, colors)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .background(lc.copy(alpha = 0.15f), CircleShape)
                .border(1.dp, lc.copy(alpha = 0.5f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                rank.toString(),
                color = lc,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            // The date goes through prettyDate, so an unparseable date string is shown exactly as
            // received.
            Text(
                "${prettyDate(slot.date)} · ${slot.hourBranch}时",
                color = colors.paperNew,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                slot.timeRange,
                color = colors.paperWeathered,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The badge column is right-aligned and sits after the weighted middle column, so it stays
        // at the row's end.
        Column(horizontalAlignment = Alignment.End) {
            Box(
                modifier = Modifier
                    .background(lc.copy(alpha = 0.15f), RoundedCornerShape(8.dp))
                    .border(0.5.dp, lc.copy(alpha = 0.4f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 10.dp, vertical = 3.dp),
            ) {
                Text(
                    slot.level,
                    color = lc,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            Spacer(Modifier.height(2.dp))
            // The score is shown as given, with the 分 suffix appended.
            Text(
                "${slot.score}分",
                color = colors.paperFaded,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
    // 推荐理由（非空时展示）
    if (!slot.reason.isNullOrBlank()) {
        Spacer(Modifier.height(8.dp))
        Text(
            text = slot.reason,
            color = colors.paperAged,
            style = MaterialTheme.typography.bodySmall,
            lineHeight = 19.sp,
        )
    }
}

/** 按评分等级着墨色：大吉=朱红/吉=暖棕/凶=info/其余灰 */
private fun levelColor(level: String, colors: InkWashColors): Color = when {
    // The order matters because 大吉 also contains 吉. Checking 大吉 first gives cinnabar rather than
    // bronze. A level containing both 吉 and 凶 gets bronze, since 吉 is tested before 凶.
    level.contains("大吉") -> colors.cinnabar
    level.contains("吉") -> colors.bronze
    level.contains("凶") -> colors.info
    else -> colors.paperWeathered
}

/** "2026-06-18" → "6月18日 周四"（失败回落原串） */
private fun prettyDate(iso: String): String = try {
    // LocalDate.parse accepts the ISO yyyy-MM-dd form only. Any other shape throws and falls
    // through to the catch.
    val d = LocalDate.parse(iso)
    // The when covers all seven DayOfWeek values, so it needs no else branch.
    val week = when (d.dayOfWeek) {
        java.time.DayOfWeek.MONDAY -> "周一"
        java.time.DayOfWeek.TUESDAY -> "周二"
        java.time.DayOfWeek.WEDNESDAY -> "周三"
        java.time.DayOfWeek.THURSDAY -> "周四"
        java.time.DayOfWeek.FRIDAY -> "周五"
        java.time.DayOfWeek.SATURDAY -> "周六"
        java.time.DayOfWeek.SUNDAY -> "周日"
    }
    "${d.monthValue}月${d.dayOfMonth}日 $week"
} catch (_: Exception) {
    // Any exception returns the input unchanged. For example, an input of "soon" is returned as
    // "soon".
    iso
}
