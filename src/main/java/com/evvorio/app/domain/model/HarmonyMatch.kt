/*
 * Pairs one pillar's branch with a date branch under a harmony group.
 */
package com.evvorio.app.domain.model

data class HarmonyMatch(
    val pillar: String?,
    val pillarBranch: String?,
    val dateBranch: String?,
    val harmonyGroup: String?,
    val description: String?
)
