/*
 * Predicate that accepts only the hours 11 and 12; any other integer returns false.
 */
package com.evvorio.app.presentation.ui.screens.bazi

internal object WuHourFilter : (Int) -> Boolean {
    override fun invoke(h: Int) = h in 11..12
}
