/*
 * Writes each new title text into the shared state, replacing the previous value.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

internal class CreateVowDialogTitleChange(
    private val title: MutableState<String>
) : (String) -> Unit {
    override fun invoke(p1: String) {
        title.value = p1
    }
}
