/*
 * Sets accessibility semantics for one zodiac choice. It marks the choice as a button and builds
 * its spoken label from the zodiac name. Selected items get a different fixed prefix, so the
 * selection state is announced as well.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import kotlin.jvm.internal.Lambda

internal class ZodiacItemSemantics(
    private val isSelected: Boolean,
    private val zodiac: String,
) : Lambda<Unit>(1), Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.role = Role.Button
        semantics.contentDescription =
            if (isSelected) "已选属相：$zodiac" else "属相：$zodiac"
    }
}
