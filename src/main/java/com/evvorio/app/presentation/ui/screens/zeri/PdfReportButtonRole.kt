/*
 * Semantics block that gives a node the Button role, so accessibility services announce it as a
 * button.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

internal object PdfReportButtonRole : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.role = Role.Button
    }
}
