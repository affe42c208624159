/*
 * Pairs a strength label and score with support and drain counts for hidden and heavenly stems.
 */
package com.evvorio.app.domain.model

data class DayMasterStrengthDetail(
    val strengthLabel: String,
    val score: Double,
    val monthCommanderInfluence: String,
    val hiddenStemSupport: Int,
    val hiddenStemDrain: Int,
    val heavenlyStemSupport: Int,
    val heavenlyStemDrain: Int
)
