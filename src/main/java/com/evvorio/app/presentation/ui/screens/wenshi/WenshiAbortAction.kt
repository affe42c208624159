/*
 * Wraps the view model's dangxia analysis abort as a no-argument callback.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

internal class WenshiAbortAction(
    private val vm: WenshiViewModel,
) : () -> Unit {
    override fun invoke() = perform()
    fun perform() {
        vm.abortDangxiaAnalysis()
    }
}
