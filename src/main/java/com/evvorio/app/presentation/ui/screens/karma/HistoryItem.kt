/*
 * Lays out the history section as a lazy list item, wiring its toggle and load-more callbacks to
 * the view model and the shared expanded flag.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.KarmaRecord

/** 历史记录区块 item */
@Composable
internal fun LazyItemScope.HistoryItem(
    historyRecords: List<KarmaRecord>,
    isLoadingHistory: Boolean,
    historyHasMore: Boolean,
    historyExpanded: MutableState<Boolean>,
    viewModel: KarmaViewModel
) {
    // Reading historyExpanded.value here makes this item recompose whenever the toggle flips it.
    HistorySection(
        historyRecords,
        isLoadingHistory,
        historyHasMore,
        historyExpanded.value,
        ToggleHistoryAction(viewModel, historyExpanded),
        LoadMoreHistoryAction(viewModel)
    )
}
