/*
 * Holds the label, hint and numeric kind of one step in the swipeable sequence.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

data class LoveStep(
    val label: String,
    val hint: String,
    val kind: Int,
)
