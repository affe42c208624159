/*
 * Is a semantics block that marks the expandable ink text as a button, so accessibility services
 * announce it as a clickable control.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

internal object ExpandableInkTextButtonRole : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(
        semantics: SemanticsPropertyReceiver,
    ) {
        semantics.role = Role.Button
    }
}
