/*
 * Marks an update as in progress by setting the shared updating flag to true.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class RetryStartUpdateAction(
    private val isUpdating: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isUpdating.value = true
    }
}
