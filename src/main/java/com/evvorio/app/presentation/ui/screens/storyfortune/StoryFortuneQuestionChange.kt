/*
 * Callback that stores each new question string in the shared state as given, untrimmed, replacing
 * the previous text.
 */
package com.evvorio.app.presentation.ui.screens.storyfortune

import androidx.compose.runtime.MutableState

internal class StoryFortuneQuestionChange(
    private val questionTextDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(question: String) {
        questionTextDelegate.value = question
    }
}
