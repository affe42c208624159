/*
 * Is a shared no-op callback, used where a () -> Unit is required but nothing should happen.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

internal object QuestionFortuneEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
