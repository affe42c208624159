/*
 * Holds one analysis result as an immutable value of StarDetail entries and status text, with
 * every field nullable so any part may be missing.
 */
package com.evvorio.app.data

/**
 * The last four flags default to null, so callers can omit them, and null then stays distinct from
 * false.
 */
data class WealthPowerAnalysis(
    val analysisType: String?,
    val properWealth: StarDetail?,
    val partialWealth: StarDetail?,
    val properOfficer: StarDetail?,
    val sevenKillings: StarDetail?,
    val biJian: StarDetail?,
    val jieCai: StarDetail?,
    val competitorYearStatus: String?,
    val competitorMonthStatus: String?,
    val shiShen: StarDetail?,
    val shangGuan: StarDetail?,
    val expressionYearStatus: String?,
    val expressionMonthStatus: String?,
    val currentYearStatus: String?,
    val currentMonthStatus: String?,
    val strengthLevel: String?,
    val strengthDescription: String?,
    // 得地、得势、得令
    val isDeDi: Boolean? = null,
    val isDeShi: Boolean? = null,
    val isDeLing: Boolean? = null,
    val isShenRuo: Boolean? = null
)
