/*
 * Sets the shared selected tab index to the index this action was built with.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableIntState

internal class SelectTabAction(
    private val index: Int,
    private val selectedTabIndex: MutableIntState
) : () -> Unit {
    override fun invoke() {
        selectedTabIndex.value = index
    }
}
