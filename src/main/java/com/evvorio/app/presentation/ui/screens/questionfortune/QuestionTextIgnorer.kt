/*
 * Is a text-change callback that drops every string it receives.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

internal object QuestionTextIgnorer : (String) -> Unit {
    override fun invoke(text: String) = Unit
}
