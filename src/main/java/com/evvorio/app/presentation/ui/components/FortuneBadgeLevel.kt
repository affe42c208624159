/*
 * Five fortune levels, each carrying the short Chinese label shown for it.
 */
package com.evvorio.app.presentation.ui.components

enum class FortuneBadgeLevel(val label: String) {
    GREAT_FORTUNE("大吉"),
    FORTUNE("吉"),
    NEUTRAL("平"),
    MISFORTUNE("凶"),
    GREAT_MISFORTUNE("大凶")
}
