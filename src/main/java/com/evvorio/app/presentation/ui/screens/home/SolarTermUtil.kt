/*
 * Supplies two home-screen Compose helpers: one picks a seasonal theme accent color from the
 * current solar term's month, and the other exposes today's local date as state that refreshes at
 * each local midnight while the composable stays in composition.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.evvorio.app.domain.utils.getCurrentSolarTerm
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import java.time.LocalDate
import kotlinx.coroutines.delay

/** 根据当前节气月份选取季节性主题强调色 */
@Composable
fun getSolarTermSeasonColor(): Color {
    val colors = InkWashTheme.colors
    val today = LocalDate.now()
    // Keyed on the date, so the solar term is computed once per day rather than on every
    // recomposition.
    val solarTerm = remember(today) { getCurrentSolarTerm() }
    return when (solarTerm.month) {
        2, 3, 4 -> colors.elementWood // 春
        5, 6 -> colors.elementFire // 夏
        7 -> colors.elementEarth // 长夏
        8, 9, 10 -> colors.elementMetal // 秋
        else -> colors.elementWater // 冬
    }
}

/**
 * 每天本地零点自动刷新"今天日期"，使 App 长期在线时无需手动重进即可跨零点切换。
 * 实现方式：从当前时刻等到次日零点，再启动新一轮 delay；整个协程随 Composable 销毁而取消。
 */
@Composable
fun rememberTodayLocalDate(): androidx.compose.runtime.State<java.time.LocalDate> =
    produceState(initialValue = java.time.LocalDate.now()) {
        while (true) {
            val now = java.time.LocalDateTime.now()
            val nextMidnight = now.toLocalDate().plusDays(1).atStartOfDay()
            // The one-second floor keeps the loop from spinning when the gap comes out zero or
            // negative, as after a clock change.
            val millisUntil = java.time.Duration.between(now, nextMidnight).toMillis().coerceAtLeast(1000L)
            delay(millisUntil)
            value = java.time.LocalDate.now()
        }
    }
