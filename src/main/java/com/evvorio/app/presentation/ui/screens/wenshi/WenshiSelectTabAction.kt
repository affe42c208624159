/*
 * Binds a fixed tab index to the view model as a selection callback.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

internal class WenshiSelectTabAction(
    private val vm: WenshiViewModel,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        vm.selectResultTab(index)
    }
}
