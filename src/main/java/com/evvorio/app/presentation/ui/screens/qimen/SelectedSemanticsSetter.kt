/*
 * Sets a node's selected semantics to the flag fixed at construction, so accessibility services
 * can report whether that item is selected.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected

internal class SelectedSemanticsSetter(private val isSelected: Boolean) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.selected = isSelected
    }
}
