/*
 * Pairs a palace index with a compass label and angle in degrees.
 */
package com.evvorio.app.presentation.ui.screens.qimen

internal data class CompassDirection(
    val palaceIndex: Int,
    val label: String,
    val angleDeg: Float
)
