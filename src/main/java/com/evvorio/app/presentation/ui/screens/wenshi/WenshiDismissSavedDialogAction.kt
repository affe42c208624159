/*
 * Exposes the view model's saved-dialog dismissal as a plain no-argument callback.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

internal class WenshiDismissSavedDialogAction(
    private val vm: WenshiViewModel,
) : () -> Unit {
    override fun invoke() = perform()
    fun perform() {
        vm.dismissSavedDialog()
    }
}
