/*
 * Describes one door and palace entry with direction, action text, vitality score and three flags,
 * all nullable.
 */
package com.evvorio.app.domain.model

data class QimenActionItem(
    val doorName: String?,
    val palaceName: String?,
    val direction: String?,
    val actionText: String?,
    val vitalityScore: Int?,
    val vitalityDesc: String?,
    val fortune: String?,
    val doorTrapped: Boolean?,
    val kong: Boolean?,
    val ma: Boolean?,
    val annotation: String?
)
