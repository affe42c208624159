/*
 * Wraps the view model's Bazi-saved dialog dismissal as a callback.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

internal class DismissBaziSavedAction(
    private val vm: WenshiViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.dismissBaziSavedDialog()
    }
}
