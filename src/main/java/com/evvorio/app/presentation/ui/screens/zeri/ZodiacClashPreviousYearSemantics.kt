/*
 * Semantics block for the previous-year button. It marks the node as a button and sets its
 * accessibility description to the label for the previous year.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role

/**
 * 上一年按钮：Role.Button + 描述「上一年」。
 */
internal object ZodiacClashPreviousYearSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // The Button role lets accessibility services announce the node as clickable.
        semantics.role = Role.Button
        semantics.contentDescription = "上一年"
    }

}
