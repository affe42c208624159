/*
 * Renders a one-line note showing standard time, the true solar time and the corrected shichen. A
 * day shift is marked in cinnabar, as is the shichen when it changes. Both times pass through
 * hourMinute; if either fails, nothing is drawn.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.evvorio.app.domain.model.TrueSolarTimeInfo
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * 真太阳时校正说明：「标准时间 → 校正时间 · 时辰」。
 *
 * - 校正后日期前后偏移时加「次日/前一日」前缀，以朱砂色标出；
 * - 时辰发生变化时，时辰以朱砂色标出；
 * - [info] 为 null 或时间无法解析时不渲染。
 */
@Composable
fun TrueSolarTimeNote(
    info: TrueSolarTimeInfo?,
    modifier: Modifier = Modifier,
) {
    if (info == null) return
    val colors = InkWashTheme.colors
    // Any null or unparseable time returns early, so the note is all-or-nothing.
    val standard = info.standardTime?.let(::hourMinute) ?: return
    val true_ = info.trueSolarTime?.let(::hourMinute) ?: return
    // Only the sign counts: an offset of 2 still shows 次日.
    val dayPrefix = when {
        info.dateOffset > 0 -> "次日 "
        info.dateOffset < 0 -> "前一日 "
        else -> ""
    }
    val text = buildAnnotatedString {
        append("真太阳时校正 $standard → ")
        if (dayPrefix.isNotEmpty()) {
            withStyle(SpanStyle(color = colors.cinnabar)) { append(dayPrefix) }
        }
        append(true_)
        // A null or blank period also drops the " · " separator.
        info.correctedTimePeriod?.takeIf { it.isNotBlank() }?.let { period ->
            append(" · ")
            if (info.timePeriodChanged) {
                withStyle(SpanStyle(color = colors.cinnabar)) { append(period) }
            } else {
                append(period)
            }
        }
    }
    Text(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
        color = colors.paperWeathered,
    )
}

/** 取 "HH:MM[:SS]" 的前两段；不足两段时返回 null。 */
private fun hourMinute(raw: String): String? {
    // "14:05:30" yields "14:05"; "1405" has one part and yields null. Empty parts are kept, so
    // "14:" yields "14:".
    val parts = raw.split(":")
    return if (parts.size >= 2) "${parts[0]}:${parts[1]}" else null
}
