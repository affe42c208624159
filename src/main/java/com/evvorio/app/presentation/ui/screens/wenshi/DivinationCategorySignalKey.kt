/*
 * Makes one lazy-list key per position, e.g. index 3 gives "cat_sig_3_" followed by that signal's
 * hashCode.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

internal class DivinationCategorySignalKey(private val allSignals: List<SignalItem>) : (Int) -> String {
    override fun invoke(index: Int): String = "cat_sig_${index}_${allSignals[index].hashCode()}"
}
