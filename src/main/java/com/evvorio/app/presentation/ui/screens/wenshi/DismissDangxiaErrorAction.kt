/*
 * Wraps the view model's Dangxia error dismissal as a reusable callback.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

internal class DismissDangxiaErrorAction(
    private val vm: WenshiViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.dismissDangxiaError()
    }
}
