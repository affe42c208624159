/*
 * Describes one door with palace, direction, suitability text, vitality score and trapped flag,
 * all nullable.
 */
package com.evvorio.app.domain.model

data class QimenAuspiciousDoor(
    val doorName: String?,
    val palaceName: String?,
    val direction: String?,
    val suitable: String?,
    val vitalityScore: Int?,
    val vitalityDesc: String?,
    val doorTrapped: Boolean?
)
