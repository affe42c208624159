/*
 * Writes each new text into questionText, so the field shown on screen always matches the state it
 * reads.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableState

internal class QuestionTextUpdater(
    private val questionText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        questionText.value = text
    }
}
