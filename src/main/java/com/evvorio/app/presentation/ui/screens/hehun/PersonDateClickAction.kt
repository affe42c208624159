/*
 * Adapter that forwards a date click to the supplied callback unchanged.
 */
package com.evvorio.app.presentation.ui.screens.hehun

class PersonDateClickAction(
    private val onDateClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDateClick()
    }
}
