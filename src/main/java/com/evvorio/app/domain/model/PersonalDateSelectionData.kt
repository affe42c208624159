/*
 * Pairs base and personal results with a saved flag and record id, all nullable.
 */
package com.evvorio.app.domain.model

data class PersonalDateSelectionData(
    val baseResult: PersonalBaseResult?,
    val personalResult: PersonalResult?,
    val saved: Boolean?,
    val recordId: Long?
)
