/*
 * Holds an hour plus a flag saying whether the span crosses midnight.
 */
package com.evvorio.app.presentation.ui.screens.qimen

internal data class ShiChenTime(
    val hour: Int,
    val crossesMidnight: Boolean
)
