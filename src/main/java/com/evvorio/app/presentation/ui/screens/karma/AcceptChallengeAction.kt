/*
 * Adapts the shown challenge into a no-argument callback that passes its action type to the accept
 * handler.
 */
package com.evvorio.app.presentation.ui.screens.karma

/**
 * 挑战今日行善
 * @param current 当前展示的挑战
 */
internal class AcceptChallengeAction(
    private val onAccept: (String) -> Unit,
    private val current: DisplayedChallenge,
) : () -> Unit {
    override fun invoke() = onAccept(current.actionType)
}
