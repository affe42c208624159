/*
 * Supplies accessibility semantics for one baby-gender option: it marks the node as a button and
 * picks its description by checking whether the shared selection state currently equals this
 * option's value.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role

internal class BabyGenderOptionSemantics(
    private val value: String,
    private val label: String,
    private val babyGender: MutableState<String>,
) : (SemanticsPropertyReceiver) -> Unit {

    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.role = Role.Button
        // Plain string equality with value chooses the already-selected text with the label; any
        // other selection gives the prompt-to-select text.
        semantics.contentDescription =
            if (babyGender.value == value) {
                "已选：$label"
            } else {
                "选择$label"
            }
    }
}
