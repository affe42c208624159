/*
 * Callback wrapper that forwards each invocation unchanged to the load-more function.
 */
package com.evvorio.app.presentation.ui.screens.karma

internal class LoadMoreHistory(
    private val onLoadMore: () -> Unit,
) : () -> Unit {
    override fun invoke() = onLoadMore()
}
