/*
 * Bundles one character with an alpha value and a vertical dp offset.
 */
package com.evvorio.app.presentation.ui.components

data class CharRevealInfo(
    val char: Char,
    val alpha: Float,
    val offsetYDp: Float,
)
