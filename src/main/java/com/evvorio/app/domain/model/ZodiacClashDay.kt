/*
 * One day entry for ZodiacClashData's clash, harm or punishment lists.
 */
package com.evvorio.app.domain.model

/**
 * All fields are nullable, so callers must handle null values.
 */
data class ZodiacClashDay(
    val date: String?,
    val lunarDate: String?,
    val dayStemBranch: String?,
    val clashType: String?,
    val description: String?,
    val severity: String?
)
