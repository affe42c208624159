/*
 * Saves the current question's result with the method picked by the selected tab.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.content.Context

internal class WenshiSaveAction(
    private val vm: WenshiViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() = perform()
    fun perform() {
        // Tab 0 is bazi, tab 2 love; every other index, such as 1, falls to qimen.
        when (vm.selectedResultTab) {
            0 -> vm.saveBaziReading(context, vm.dangxiaQuestion)
            2 -> vm.saveLoveReading(context, vm.dangxiaQuestion)
            else -> vm.saveQimenChart(context, vm.dangxiaQuestion)
        }
    }
}
