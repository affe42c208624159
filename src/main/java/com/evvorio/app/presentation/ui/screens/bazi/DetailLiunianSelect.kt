/*
 * Zero-argument callback that writes a fixed liunian and its matches into a shared mutable state.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.domain.model.DayunShenShaMatch
import com.evvorio.app.domain.model.Liunian

internal class DetailLiunianSelect(val liunian: Liunian, val lnMatches: List<DayunShenShaMatch>, val detailLiunianState: MutableState<Pair<Liunian, List<DayunShenShaMatch>>?>) :
    () -> Unit {
    override fun invoke() {
        // Replaces whatever pair the state held before, including null.
        detailLiunianState.value = liunian to lnMatches
    }
}
