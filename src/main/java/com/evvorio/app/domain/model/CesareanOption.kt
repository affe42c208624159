/*
 * One candidate birth date and hour, with its day stem-branch and day master reading, strength,
 * useful and harmful gods, scores, ranking and advice; every field may be null.
 */
package com.evvorio.app.domain.model

data class CesareanOption(
    val date: String?,
    val hourIndex: Int?,
    val hourChinese: String?,
    val hourTimeRange: String?,
    val babyDayStemBranch: String?,
    val dayMaster: String?,
    val dayMasterElement: String?,
    val strengthAnalysis: String?,
    val strengthScore: Int?,
    val usefulGod: String?,
    val harmfulGod: String?,
    val baseAuspicious: Boolean?,
    val overallScore: Int?,
    val ranking: Int?,
    val advice: String?
)
