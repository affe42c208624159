package com.evvorio.app.domain.model

/**
 * Individual calendar day entry with auspiciousness info.
 */
data class CalendarEntry(
    val date: String?,
    val lunarDate: String?,
    val auspicious: Boolean?,
    val level: String?,
    val jianChuStar: String?,
    val huangDaoType: String?,
    val keySpirits: List<String>?,
    val isTaboo: Boolean?
)
