/*
 * Callable that asks the view model to load karma data, passing true.
 */
package com.evvorio.app.presentation.ui.screens.karma

/** 加载功德值数据 */
internal class LoadKarmaAction(private val viewModel: KarmaViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.load(true)
    }
}
