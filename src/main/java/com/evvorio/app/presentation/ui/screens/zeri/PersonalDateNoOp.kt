/*
 * Callback that does nothing, for slots that need a no-op handler.
 */
package com.evvorio.app.presentation.ui.screens.zeri

private object PersonalDateNoOp : () -> Unit {
    override fun invoke() = Unit
}
