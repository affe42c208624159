/*
 * Click handler that sets the given MutableState flag to true, which recomposes whatever reads it.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

/** [KarmaScreen] 中打开分享对话框的点击动作对象。 */
internal class OpenShareDialogAction(
    private val showShareDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showShareDialogState.value = true
    }
}
