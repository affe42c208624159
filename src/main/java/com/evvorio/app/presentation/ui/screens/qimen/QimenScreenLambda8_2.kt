/*
 * Stateless singleton implementing Function0<Unit>, passable wherever a () -> Unit callback is
 * expected.
 */
package com.evvorio.app.presentation.ui.screens.qimen

/**
 * 空回调：调用时不做任何事。
 */
internal object QimenScreenLambda8 : Function0<Unit> {
    override fun invoke() {
    }
}
