/*
 * A shared function object that returns its Int argument unchanged.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

internal object WenshiIntIdentity3 : (Int) -> Int {
    override fun invoke(it: Int): Int = it
}
