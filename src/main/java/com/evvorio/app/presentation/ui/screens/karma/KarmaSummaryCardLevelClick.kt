package com.evvorio.app.presentation.ui.screens.karma

// Click handler for the level info button on the karma summary card
internal fun karmaSummaryCardLevelClick(onLevelClick: () -> Unit): () -> Unit = {
    onLevelClick()
}
