/*
 * Binds a toggle callback to one fixed index so it can be passed as a no-argument function.
 */
package com.evvorio.app.presentation.ui.screens.fortune

/** Toggles the category at [index]. */
internal class CategoryToggleAction(
    private val onToggleCategory: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onToggleCategory(index)
    }
}
