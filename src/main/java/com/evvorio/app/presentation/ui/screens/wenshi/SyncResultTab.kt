package com.evvorio.app.presentation.ui.screens.wenshi

// Moves off the love tab when that tab is not shown.
internal suspend fun syncResultTab(
    showLove: Boolean,
    vm: WenshiViewModel,
) {
    // Only index 2 is redirected, and tab 1 is the fallback.
    if (!showLove && vm.selectedResultTab == 2) {
        vm.selectResultTab(1)
    }
}
