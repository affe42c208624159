/*
 * Records one month's stem and branch, with separate stem and branch conflict types and details, a
 * conflict flag and interpretation; all fields may be null.
 */
package com.evvorio.app.domain.model

data class LcMonthConflict(
    val year: Int?,
    val month: Int?,
    val liuyueName: String?,
    val liuyueStem: String?,
    val liuyueBranch: String?,
    val stemConflictType: String?,
    val branchConflictType: String?,
    val stemConflictDetail: String?,
    val branchConflictDetail: String?,
    val hasConflict: Boolean?,
    val conflictInterpretation: String?
)
