/*
 * Adapter that forwards a time click to the supplied callback unchanged.
 */
package com.evvorio.app.presentation.ui.screens.hehun

class PersonTimeClickAction(
    private val onTimeClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onTimeClick()
    }
}
