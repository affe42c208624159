/*
 * Callback that sets the shared resultExpanded flag to false on every call.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class ResultCollapseAction(private val resultExpanded: MutableState<Boolean>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        resultExpanded.value = false
    }
}
