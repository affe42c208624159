/*
 * Groups the clash and harm match lists with an overall flag, a severity and a description, all
 * nullable.
 */
package com.evvorio.app.domain.model

data class ClashAnalysis(
    val clashMatches: List<ClashMatch>?,
    val harmMatches: List<ClashMatch>?,
    val hasClash: Boolean?,
    val severity: String?,
    val description: String?
)
