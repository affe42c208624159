/*
 * Singleton () -> Unit that ignores calls, usable wherever a no-argument callback is needed.
 */
package com.evvorio.app.presentation.ui.screens.checkin

// 空回调
object CheckinScreenNoOp : () -> Unit {
    override fun invoke() {}
}
