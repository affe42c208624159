package com.evvorio.app.presentation.ui.screens.karma

/**
 * A single shared date-click handler that ignores the date it receives.
 */
internal object CalendarHeatmapNoOpClick : (String) -> Unit {
    override fun invoke(p1: String) {
        // No-op
    }
}
