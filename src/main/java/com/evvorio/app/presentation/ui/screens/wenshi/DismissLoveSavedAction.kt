/*
 * Wraps the view model's love-saved dialog dismissal as a callback.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

internal class DismissLoveSavedAction(
    private val vm: WenshiViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.dismissLoveSavedDialog()
    }
}
