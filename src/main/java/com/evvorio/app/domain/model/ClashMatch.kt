/*
 * One match pairing a pillar's branch with a date branch; every field is nullable.
 */
package com.evvorio.app.domain.model

data class ClashMatch(
    val pillar: String?,
    val pillarBranch: String?,
    val dateBranch: String?,
    val clashType: String?,
    val description: String?
)
