/*
 * Supplies a click handler that does nothing when invoked.
 */
package com.evvorio.app.presentation.ui.screens.karma

/** [KarmaScreen] 中不做任何事的点击动作对象。 */
internal object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
