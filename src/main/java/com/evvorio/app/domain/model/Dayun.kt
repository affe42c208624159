/*
 * Holds one stem and branch period bounded by start and end ages.
 */
package com.evvorio.app.domain.model

data class Dayun(
    val startAge: Int,
    val endAge: Int,
    val stem: Stem,
    val branch: Branch,
    val index: Int
) {
    val name: String get() = stem.chinese + branch.chinese
    /**
     * startAge 3 and endAge 12 give "3岁-12岁".
     */
    val ageRange: String get() = "${startAge}岁-${endAge}岁"
}
