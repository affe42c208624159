/*
 * Bundles sanHe and liuHe match lists with a hasHarmony flag and description.
 */
package com.evvorio.app.domain.model

data class HarmonyAnalysis(
    val sanHeMatches: List<HarmonyMatch>?,
    val liuHeMatches: List<HarmonyMatch>?,
    val hasHarmony: Boolean?,
    val description: String?
)
