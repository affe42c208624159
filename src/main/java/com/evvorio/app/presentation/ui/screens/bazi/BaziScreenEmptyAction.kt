/*
 * A shared no-op callback, so one stateless instance serves every caller.
 */
package com.evvorio.app.presentation.ui.screens.bazi

/** 可复用空动作。 */
private object BaziScreenEmptyAction : () -> Unit {
    override fun invoke() {}
}
