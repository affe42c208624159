/*
 * Retry callback that forwards each call to the view model's retry.
 */
package com.evvorio.app.presentation.ui.screens.chat

internal class RetryAction(
    private val vm: DivinationChatViewModel,
) : () -> Unit {
    override fun invoke() = vm.retry()
}
