/*
 * One shared no-op callback for places that need an action that does nothing.
 */
package com.evvorio.app.presentation.ui.screens.qimen

internal object QimenScreenEmptyAction : Function0<Unit> {
    override fun invoke() {}
}
