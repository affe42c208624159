/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

// 默认空操作回调
internal object NoOpMoonPhaseAction : () -> Unit {
    override fun invoke() {}
}
