/*
 * Callable that forwards a load-more request for history to the view model.
 */
package com.evvorio.app.presentation.ui.screens.karma

/** 加载更多历史 */
internal class LoadMoreHistoryAction(
    private val viewModel: KarmaViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMoreHistory()
    }
}
