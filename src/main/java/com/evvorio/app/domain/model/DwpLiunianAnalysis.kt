/*
 * Holds one yearly analysis row with its stem, branch and score parts, and any field may be null.
 */
package com.evvorio.app.domain.model

/**
 * Data class equality and hashCode compare all sixteen fields, including both supporting flags.
 */
data class DwpLiunianAnalysis(
    val year: Int?,
    val age: Int?,
    val liunianName: String?,
    val liunianStem: String?,
    val liunianBranch: String?,
    val liunianBranchElement: String?,
    val branchStrength: String?,
    val branchStrengthScore: Int?,
    val stemTenGod: String?,
    val isSupporting: Boolean?,
    val stemScore: Int?,
    val dayunRelationScore: Int?,
    val clashMonthBranch: Boolean?,
    val clashMonthScore: Int?,
    val totalScore: Int?,
    val supporting: Boolean?,
)
