/*
 * Holds one direction guide: an intent, a primary door with its palace, direction and vitality, a
 * secondary direction with its reason, and a direction to avoid with its reason. Every field is
 * nullable, so callers must handle any value being absent.
 */
package com.evvorio.app.domain.model

data class QimenDirectionGuide(
    val intent: String?,
    val intentChinese: String?,
    val currentHourBranch: String?,
    val timeRange: String?,
    val primaryDoorName: String?,
    val primaryDoorPalace: String?,
    val primaryDoorDirection: String?,
    val primaryDoorVitality: Int?,
    val primaryDoorVitalityDesc: String?,
    val primaryDoorTrapped: Boolean?,
    val fortune: String?,
    val suggestion: String?,
    val secondaryDoorName: String?,
    val secondaryDirection: String?,
    val secondaryReason: String?,
    val avoidDirection: String?,
    val avoidReason: String?,
    val yinYang: String?,
    val basePattern: Int?
)
