/*
 * Holds one life-stage result, and every field is nullable, so callers must handle absent values.
 */
package com.evvorio.app.domain.model

data class DwpLifeStageAnalysis(
    val lifeStage: String?,
    val strengthScore: Int?,
    val baseScore: Double?,
    val isAuspicious: Boolean?,
    val isTomb: Boolean?,
    val tombEffect: String?,
    val tombOpenYears: List<Int>?,
    val interpretation: String?,
)
