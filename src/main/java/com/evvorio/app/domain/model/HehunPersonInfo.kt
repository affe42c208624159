/*
 * Holds one person's four pillars, day master element and year NaYin, each possibly null.
 */
package com.evvorio.app.domain.model

data class HehunPersonInfo(
    val yearPillar: String?,
    val monthPillar: String?,
    val dayPillar: String?,
    val hourPillar: String?,
    val dayMasterElement: String?,
    val yearNaYin: String?
)
