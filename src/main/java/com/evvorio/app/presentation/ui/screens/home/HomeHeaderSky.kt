package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

// ====================================================================
// 时辰 → 墨染天色:早晨朝夕换
// ====================================================================

/** 时辰→墨染天色切点(按真实钟表小时数，同名时辰跨两日取首尾段) */
private val SKY_STOPS = listOf(
    // 子时 23:00-01:00:深夜墨底
    SkyStop(0.0f,  Color(0xFF2C3854), Color(0xFFAEBED6)),
    // 寅 03:00-05:00:东方既白
    SkyStop(5.0f,  Color(0xFF6E6486), Color(0xFFD9C3C6)),
    // 卯 05:00-07:00:晨曦
    SkyStop(6.8f,  Color(0xFFD98A5E), Color(0xFFF3C88A)),
    // 辰 07:00-09:00:旭日
    SkyStop(9.0f,  Color(0xFFE3C07E), Color(0xFFF5CE77)),
    // 午 11:00-13:00:晌午正明
    SkyStop(12.0f, Color(0xFFEBD9A6), Color(0xFFF7D06A)),
    // 未 13:00-15:00:日偏西(金)
    SkyStop(15.0f, Color(0xFFDFB877), Color(0xFFF3C265)),
    // 酉 17:00-19:00:日暮(赤)
    SkyStop(17.6f, Color(0xFFCB6540), Color(0xFFE89152)),
    // 戌 19:00-21:00:黄昏(紫)
    SkyStop(19.2f, Color(0xFF564F76), Color(0xFFB7A9C0)),
    // 亥 21:00-23:00:夜(渐青黑)
    SkyStop(21.5f, Color(0xFF33405C), Color(0xFFAEBED6)),
    // 回到子时
    SkyStop(24.0f, Color(0xFF2C3854), Color(0xFFAEBED6)),
)

/**
 * 按时段映射墨染天色:以 24h 任意浮点钟表小时数在相邻两切点间线性插值。
 * 子夜墨 → 晨烟 → 旭后明 → 午明 → 夕金 → 暮朱 → 昏紫 → 深夜,平滑而非分段跳变。
 * @param hourOfDay 真实钟表小时数(如 15.5 = 下午 3:30)
 */
fun skyPaletteFor(hourOfDay: Float): SkyPalette {
    // Clamping keeps the hour inside the 0–24 range the stops cover, so a matching segment is
    // always found for a finite input.
    val hr = hourOfDay.coerceIn(0f, 24f)
    // 在切点表中找到两个相邻段并插值
    val stops = SKY_STOPS
    var lo = stops.first()
    var hi = stops.last()
    for (i in 0 until stops.size - 1) {
        // Both ends are inclusive, so an hour equal to a stop matches the earlier segment and gets
        // t = 1, giving that stop's colors exactly.
        if (hr >= stops[i].hour && hr <= stops[i + 1].hour) {
            lo = stops[i]; hi = stops[i + 1]; break
        }
    }
    // The floor guards against division by zero if two stops ever share an hour.
    val span = (hi.hour - lo.hour).coerceAtLeast(0.0001f)
    // Example: 15.5 lies between 15.0 and 17.6, so t = 0.5 / 2.6 ≈ 0.19.
    val t = ((hr - lo.hour) / span).coerceIn(0f, 1f)
    return SkyPalette(
        wash = lerp(lo.wash, hi.wash, t),
        glow = lerp(lo.glow, hi.glow, t),
    )
}
