/*
 * Shared empty callback that does nothing when invoked.
 */
package com.evvorio.app.presentation.ui.screens.message

internal object MessageScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
