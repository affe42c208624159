/*
 * Enumerates the four slots a Pillar can occupy, from year to hour.
 */
package com.evvorio.app.domain.model

enum class PillarPosition {
    YEAR,
    MONTH,
    DAY,
    HOUR
}
