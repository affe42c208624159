/*
 * Holds one dayun's analysis: its index, name, age span, stem and branch, monthly conflicts,
 * conflict counts and interpretation; every field may be null.
 */
package com.evvorio.app.domain.model

data class LcDayunAnalysis(
    val dayunIndex: Int?,
    val dayunName: String?,
    val startAge: Int?,
    val endAge: Int?,
    val dayunStem: String?,
    val dayunBranch: String?,
    val liuyueConflicts: List<LcMonthConflict>?,
    val fanyinCount: Int?,
    val fuyinCount: Int?,
    val doubleLiuheCount: Int?,
    val totalConflictCount: Int?,
    val interpretation: String?
)
