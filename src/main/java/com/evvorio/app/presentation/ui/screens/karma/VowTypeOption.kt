/*
 * Describes one vow type: its labels, description, target unit and default target.
 */
package com.evvorio.app.presentation.ui.screens.karma

internal data class VowTypeOption(
    val type: String,
    val label: String,
    val desc: String,
    val targetLabel: String,
    val targetUnit: String,
    val defaultTarget: Int,
)
