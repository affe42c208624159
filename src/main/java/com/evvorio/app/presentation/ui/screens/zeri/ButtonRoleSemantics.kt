/*
 * Stateless semantics block that only assigns the button role, reusable wherever a node needs no
 * description.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

internal object ButtonRoleSemantics : (SemanticsPropertyReceiver) -> Unit {

    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.role = Role.Button
    }
}
