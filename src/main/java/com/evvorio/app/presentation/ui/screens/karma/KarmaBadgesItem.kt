/*
 * Renders the badges section from an optional karma summary as a lazy item.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.evvorio.app.data.KarmaSummary

/** Badges */
internal class KarmaBadgesItem(private val summary: KarmaSummary?) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // A null summary still shows the section, just with no badges.
        BadgesSection(summary?.badges ?: emptyList())
    }
}
