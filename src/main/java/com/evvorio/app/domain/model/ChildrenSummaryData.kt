/*
 * Immutable summary record; every field is nullable, so readers must handle absent values.
 */
package com.evvorio.app.domain.model

/**
 * The current year and month fields default to null when omitted.
 */
data class ChildrenSummaryData(
    val overallLevel: String?,
    val score: Int?,
    val favorableFactors: List<String>?,
    val unfavorableFactors: List<String>?,
    val suggestion: String?,
    val timingAnalysis: String?,
    val currentYear: LoveCurrentPeriodData? = null,
    val currentMonth: LoveCurrentPeriodData? = null
)
