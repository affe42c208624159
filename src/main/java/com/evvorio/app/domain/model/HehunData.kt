/*
 * Combines two HehunPersonInfo records with a score, level, scored dimensions, highlights and a
 * summary.
 */
package com.evvorio.app.domain.model

data class HehunData(
    val score: Int?,
    val level: String?,
    val person1: HehunPersonInfo?,
    val person2: HehunPersonInfo?,
    val dimensions: List<HehunDimension>?,
    val highlights: List<HehunHighlight>?,
    val summary: String?
)
