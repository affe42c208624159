/*
 * Marks a date-picker trigger as a button for accessibility services, so it is announced as
 * something to press.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

internal object DatePickerButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(p1: SemanticsPropertyReceiver) {
        p1.role = Role.Button
    }
}
