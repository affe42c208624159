/*
 * Holds one fortune reading as a flat record: day-master details, current periods, per-category
 * scores, an overall score with level and text, and daily guidance such as favorable activities,
 * dressing and lucky direction. Every field is nullable, so readers must handle any part being
 * absent.
 */
package com.evvorio.app.domain.model

/**
 * No field has a default, so each must be passed explicitly, even as null.
 */
data class FortuneAnalysisData(
    val dayMaster: FortuneDayMaster?,
    val currentDayun: FortunePeriod?,
    val currentLiunian: FortunePeriod?,
    val currentLiuyue: FortunePeriod?,
    val currentLiuri: FortunePeriod?,
    val careerFortune: FortuneCategoryScore?,
    val wealthFortune: FortuneCategoryScore?,
    val loveFortune: FortuneCategoryScore?,
    val healthFortune: FortuneCategoryScore?,
    val overallScore: Int?,
    val overallLevel: String?,
    val highlights: List<String>?,
    val summary: String?,
    val fortuneQuote: String?,
    val dailyShenSha: DailyShenSha?,
    val todayFavorable: List<TodayActivity>?,
    val todayUnfavorable: List<TodayUnfavorableActivity>?,
    val favorableNote: String?,
    val dressingGuide: DressingGuide?,
    val hourlyFortune: HourlyFortune?,
    val elementRadar: ElementRadar?,
    val luckyDirection: LuckyDirection?
)
