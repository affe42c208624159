package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

/**
 * Each expansion requests the report again; collapsing requests nothing.
 */
internal fun MonthlyExpandToggle(viewModel: KarmaViewModel, monthlyExpanded: MutableState<Boolean>) {
    monthlyExpanded.value = !monthlyExpanded.value
    // The monthly report is only loaded when the section gets expanded
    if (monthlyExpanded.value) {
        viewModel.loadMonthlyReport()
    }

}
