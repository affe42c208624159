/*
 * Presents the disclaimer header to accessibility services as a button, and its description names
 * the action a tap would take.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role

internal class ImportantDisclaimerSemantics(
    private val expanded: MutableState<Boolean>
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(p1: SemanticsPropertyReceiver) {
        p1.role = Role.Button
        // The text is worked out from expanded on each semantics pass: "收起…" when expanded, "展开…"
        // when collapsed, so it switches after every toggle.
        p1.contentDescription = if (expanded.value) {
            "收起重要补充说明"
        } else {
            "展开重要补充说明"
        }
    }
}
