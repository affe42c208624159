/*
 * Describes one match; every field is nullable and defaults to null.
 */
package com.evvorio.app.domain.model

data class DayunShenShaMatch(
    val shenShaName: String? = null,
    val shenShaType: String? = null,
    val pillarSource: String? = null,
    val matchedStem: String? = null,
    val matchedBranch: String? = null
) {
    /**
     * Only the type "凶煞" yields false, so a null type counts as auspicious.
     */
    val isAuspicious: Boolean get() = shenShaType != "凶煞"
}
