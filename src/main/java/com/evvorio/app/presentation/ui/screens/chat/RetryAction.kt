package com.evvorio.app.presentation.ui.screens.chat

private class RetryAction(
    private val vm: DivinationChatViewModel,
) : () -> Unit {
    override fun invoke() = vm.retry()
}
