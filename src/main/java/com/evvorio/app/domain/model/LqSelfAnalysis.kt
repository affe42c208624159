/*
 * Holds one self-analysis result read by Gson: star positions, a strength level and score, three
 * yes/no checks each paired with a detail text, and an interpretation.
 */
package com.evvorio.app.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills starPositions from whichever listed key appears; if several appear, the last one read
 * wins.
 */
data class LqSelfAnalysis(
    /** 星位列表。后端字段名按用途分化（spouseStarPositions / sealStarPositions / childrenStarPositions），统一兼容。 */
    @SerializedName(value = "starPositions", alternate = ["spouseStarPositions", "sealStarPositions", "childrenStarPositions"])
    val starPositions: List<StarPosition>?,
    val strengthLevel: String?,
    val strengthScore: Int?,
    val isDeDi: Boolean?,
    val deDiDetail: String?,
    val isDeShi: Boolean?,
    val deShiDetail: String?,
    val isDeShi2: Boolean?,
    val deShi2Detail: String?,
    val isStrong: Boolean?,
    val childrenCountEstimate: String? = null,
    val motherBondLevel: String? = null,
    val motherStatus: String? = null,
    val interpretation: String?
)
