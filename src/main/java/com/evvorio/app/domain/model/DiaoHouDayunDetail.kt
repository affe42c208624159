/*
 * Immutable record of one dayun: its index, name, age span, stem and branch, three god-presence
 * flags, an age weight with its reason, and descriptive text.
 */
package com.evvorio.app.domain.model

data class DiaoHouDayunDetail(
    val dayunIndex: Int?,
    val dayunName: String?,
    val startAge: Int?,
    val endAge: Int?,
    val dayunStem: String?,
    val dayunBranch: String?,
    val isPrimaryGodPresent: Boolean?,
    val isSecondaryGodPresent: Boolean?,
    val isAuxiliaryGodPresent: Boolean?,
    val ageWeight: Double?,
    val ageWeightReason: String?,
    val supportDetail: String?,
    val interpretation: String?
)
