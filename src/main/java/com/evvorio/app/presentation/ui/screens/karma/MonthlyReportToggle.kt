package com.evvorio.app.presentation.ui.screens.karma

// Click handler that expands or collapses the monthly report section
internal fun monthlyReportToggle(onToggle: () -> Unit): () -> Unit = {
    onToggle()
}
