/*
 * Holds one palace and the shared selection, and toggles that selection when invoked.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.runtime.MutableState

import com.evvorio.app.domain.model.Palace

internal class TogglePalace9(
    private val palace: Palace,
    private val selectedPalace: MutableState<Palace?>
) : Function0<Unit> {
    /**
     * If the selected palace's index is 9, this clears it; a null selection fails the check and
     * selects the held palace.
     */
    override fun invoke() {
        selectedPalace.value =
            if (selectedPalace.value?.position?.index == 9) null else palace
    }
}
