/*
 * Pairs the primary, secondary and auxiliary gods with their elements, plus a principle string.
 */
package com.evvorio.app.domain.model

data class DiaoHouGod(
    val primaryGod: String?,
    val primaryGodElement: String?,
    val secondaryGod: String?,
    val secondaryGodElement: String?,
    val auxiliaryGod: String?,
    val auxiliaryGodElement: String?,
    val principle: String?
)
