/*
 * Writes each new remark string into the shared remarkText state, matching a (String) -> Unit
 * text-change callback.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableState

internal class RemarkTextUpdater(private val remarkText: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        writeRemarkText(remarkText, it)
    }
}
