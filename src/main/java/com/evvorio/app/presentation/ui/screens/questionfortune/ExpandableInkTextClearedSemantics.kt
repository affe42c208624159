/*
 * Is an empty semantics block for the expandable ink text that sets no properties at all.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object ExpandableInkTextClearedSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(
        semantics: SemanticsPropertyReceiver,
    ) = Unit
}
