/*
 * One callback per hour slot, bound to its index; choosing a different slot resets the analysis
 * result and error.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.PersonalDateSelectionData

internal class SelectHourIndex(
    private val idx: Int,
    private val selectedHourIndex: MutableState<Int?>,
    private val personalDateResult: MutableState<PersonalDateSelectionData?>,
    private val personalError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val cur = selectedHourIndex.value
        // Re-tapping the selected slot does nothing: with cur=3, idx=3 keeps the result, while
        // idx=5 clears it.
        if (cur == null || cur != idx) {
            selectedHourIndex.value = idx
            personalDateResult.value = null
            personalError.value = null
        }
    }
}
