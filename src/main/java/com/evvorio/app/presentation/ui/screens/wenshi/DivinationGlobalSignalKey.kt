/*
 * Makes one lazy-list key per position, e.g. index 3 gives "global_sig_3_" followed by that
 * signal's hashCode.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

internal class DivinationGlobalSignalKey(private val allSignals: List<SignalItem>) : (Int) -> String {
    override fun invoke(index: Int): String = "global_sig_${index}_${allSignals[index].hashCode()}"
}
