/*
 * A shared callback object; calling it has no effect and returns.
 */
package com.evvorio.app.presentation.ui.screens.profile

internal object EmptyProfileAction5 : () -> Unit {
    override fun invoke() {
    }
}
