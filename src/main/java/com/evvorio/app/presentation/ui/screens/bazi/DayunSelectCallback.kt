/*
 * Zero-argument callback that passes its stored index to onDayunSelected.
 */
package com.evvorio.app.presentation.ui.screens.bazi

internal class DayunSelectCallback(val onDayunSelected: (Int) -> Unit, val index: Int) : () -> Unit {
    override fun invoke() = onDayunSelected(index)
}
