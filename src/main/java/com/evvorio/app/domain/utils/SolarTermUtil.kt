/*
 * Finds which of the 24 solar terms a date falls in and builds text about it from the fixed start
 * dates in solarTermTable. Dates become month*100+day keys, and the last entry not later than that
 * key wins. Before 6 January, the previous December's 冬至 applies. getSolarTermDayInfo also counts
 * the days since the term began, spelled out by chineseDayCount.
 */
package com.evvorio.app.domain.utils

// ═══════════════════════════════════════════════════════════════════════
// 二十四节气查询
// ═══════════════════════════════════════════════════════════════════════

fun getCurrentSolarTerm(): SolarTermInfo {
    val today = java.time.LocalDate.now(java.time.ZoneId.systemDefault())
    // Key example: 10 March gives 310, so 惊蛰 at 306 is the last entry not past it.
    val todayKey = today.monthValue * 100 + today.dayOfMonth
    val idx = solarTermTable.indexOfLast { (it.month * 100 + it.day) <= todayKey }
    // Before 小寒 (Jan 6) the previous year's 冬至 is still in effect
    if (idx < 0) return SolarTermInfo("冬至", 12)
    return SolarTermInfo(solarTermTable[idx].name, solarTermTable[idx].month)
}

// ═══════════════════════════════════════════════════════════════════════
// 节气日查询与注解
// ═══════════════════════════════════════════════════════════════════════

val solarTermTable = listOf(
    SolarTerm("小寒", 1, 6), SolarTerm("大寒", 1, 20),
    SolarTerm("立春", 2, 4), SolarTerm("雨水", 2, 19),
    SolarTerm("惊蛰", 3, 6), SolarTerm("春分", 3, 21),
    SolarTerm("清明", 4, 5), SolarTerm("谷雨", 4, 20),
    SolarTerm("立夏", 5, 6), SolarTerm("小满", 5, 21),
    SolarTerm("芒种", 6, 6), SolarTerm("夏至", 6, 21),
    SolarTerm("小暑", 7, 7), SolarTerm("大暑", 7, 23),
    SolarTerm("立秋", 8, 8), SolarTerm("处暑", 8, 23),
    SolarTerm("白露", 9, 8), SolarTerm("秋分", 9, 23),
    SolarTerm("寒露", 10, 8), SolarTerm("霜降", 10, 23),
    SolarTerm("立冬", 11, 7), SolarTerm("小雪", 11, 22),
    SolarTerm("大雪", 12, 7), SolarTerm("冬至", 12, 22)
)

fun getSolarTermDayInfo(today: java.time.LocalDate): SolarTermDayInfo {
    val todayKey = today.monthValue * 100 + today.dayOfMonth
    val activeIdx = solarTermTable.indexOfLast { (it.month * 100 + it.day) <= todayKey }
    // Before 6 January no entry matches, so the previous year's 冬至 (12/22) is used.
    val active = if (activeIdx < 0) solarTermTable.last() else solarTermTable[activeIdx]
    val termDate = java.time.LocalDate.of(
        if (active.month > today.monthValue) today.year - 1 else today.year,
        active.month, active.day
    )
    // Example: 3 January 2025 against 22 December 2024 gives 12, labelled 冬至后第十二日.
    val daysBetween = (today.toEpochDay() - termDate.toEpochDay()).toInt()

    return if (daysBetween == 0) {
        SolarTermDayInfo("今日${active.name}", true)
    } else {
        val countText = chineseDayCount(daysBetween)
        SolarTermDayInfo("${active.name}后$countText", false)
    }
}

/**
 * Returns an empty string for any name outside the table.
 */
fun getSolarTermDescription(name: String): String = when (name) {
    "立春" -> "东风解冻"
    "雨水" -> "冰雪消融"
    "惊蛰" -> "春雷始鸣"
    "春分" -> "昼夜平分"
    "清明" -> "天清地明"
    "谷雨" -> "雨生百谷"
    "立夏" -> "万物并秀"
    "小满" -> "万物渐盈"
    "芒种" -> "麦穗始黄"
    "夏至" -> "日长至极"
    "小暑" -> "温风始至"
    "大暑" -> "炎热至极"
    "立秋" -> "凉风渐至"
    "处暑" -> "暑气渐消"
    "白露" -> "露凝而白"
    "秋分" -> "昼夜平分"
    "寒露" -> "露寒将凝"
    "霜降" -> "霜始降临"
    "立冬" -> "万物收藏"
    "小雪" -> "初雪将至"
    "大雪" -> "雪盛万物"
    "冬至" -> "阴极阳生"
    "小寒" -> "寒气渐盛"
    "大寒" -> "寒极将暖"
    else -> ""
}

/**
 * Counts up to 20 are written in Chinese numerals; larger counts keep Arabic digits, so 21 gives
 * 第21日.
 */
private fun chineseDayCount(days: Int): String = when {
    days <= 0 -> "当日"
    days in 1..10 -> "第${chineseDigit(days)}日"
    days in 11..19 -> "第十${chineseDigit(days - 10)}日"
    days == 20 -> "第二十日"
    else -> "第${days}日"
}

private fun chineseDigit(n: Int): String = when (n) {
    1 -> "一"; 2 -> "二"; 3 -> "三"; 4 -> "四"; 5 -> "五"
    6 -> "六"; 7 -> "七"; 8 -> "八"; 9 -> "九"; 10 -> "十"
    else -> n.toString()
}
