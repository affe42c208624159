/*
 * Deselects the chosen hour and, with it, drops the analysis result and error tied to that
 * selection.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.PersonalDateSelectionData

internal class ClearHourSelection(
    private val selectedHourIndex: MutableState<Int?>,
    private val personalDateResult: MutableState<PersonalDateSelectionData?>,
    private val personalError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Nothing happens when no hour is selected, so any existing result or error is then kept
        // rather than wiped.
        if (selectedHourIndex.value != null) {
            selectedHourIndex.value = null
            personalDateResult.value = null
            personalError.value = null
        }
    }
}
