package com.evvorio.app.data

// ── 每周养生建议 ─────────────────────────────────────────────────

data class MoonWellnessWeeklyResponse(
    val startDate: String,
    val days: List<WellnessDayItem>,
    val bestDay: WellnessBestDay?,
    val weeklyTheme: String,
    val weeklyMeridianFocus: String
)
