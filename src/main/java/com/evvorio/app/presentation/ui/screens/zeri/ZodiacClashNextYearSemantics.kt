/*
 * Sets accessibility semantics for the next-year control. It marks the node as a button, so
 * assistive services treat it as actionable, and gives it a fixed spoken label.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import kotlin.jvm.internal.Lambda

internal object ZodiacClashNextYearSemantics : Lambda<Unit>(1), Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.role = Role.Button
        semantics.contentDescription = "下一年"
    }
}
