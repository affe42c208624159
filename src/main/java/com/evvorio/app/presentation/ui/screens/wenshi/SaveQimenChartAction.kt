/*
 * Callback that saves the view model's chart, reading dangxiaQuestion when invoked rather than at
 * construction.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.content.Context

internal class SaveQimenChartAction(private val vm: WenshiViewModel, private val context: Context) : () -> Unit {
    override fun invoke() {
        vm.saveQimenChart(context, vm.dangxiaQuestion)
    }
}
