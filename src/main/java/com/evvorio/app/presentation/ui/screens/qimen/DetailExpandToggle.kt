/*
 * Flips the shared Boolean state on every call, so one callback both opens and closes the detail
 * section.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.runtime.MutableState

internal class DetailExpandToggle(private val detailExpanded: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        detailExpanded.value = !detailExpanded.value
    }
}
