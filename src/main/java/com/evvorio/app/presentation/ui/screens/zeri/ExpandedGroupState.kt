/*
 * Each call creates a fresh Compose state holder that starts with no ClashGroup expanded.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ExpandedGroupState : () -> MutableState<ClashGroup?> {
    override fun invoke(): MutableState<ClashGroup?> = mutableStateOf<ClashGroup?>(null)
}
