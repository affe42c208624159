/*
 * Sets the shared state that controls the Jianchu detail to true when invoked.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState

internal class ShowJianchuDetailAction(
    private val showJianchuDetail: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showJianchuDetail.value = true
    }
}
