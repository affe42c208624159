/*
 * Describes one restraint: stem, position, adjacency and an integer penalty, each field nullable.
 */
package com.evvorio.app.domain.model

data class GodRestraintDetail(
    val godName: String?,
    val godLabel: String?,
    val attackerStem: String?,
    val attackerPosition: String?,
    val adjacent: Boolean?,
    val penalty: Int?,
    val description: String?
)
