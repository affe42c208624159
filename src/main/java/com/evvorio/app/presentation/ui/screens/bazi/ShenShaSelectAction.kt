/*
 * Wraps one timeline match as a no-argument callback that writes that match into the shared
 * selection state when invoked.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.ShenShaTimelineMatch

/**
 * 神煞Action选择器
 */
internal class ShenShaSelectAction(
    private val match: ShenShaTimelineMatch,
    private val selectedMatch: MutableState<ShenShaTimelineMatch?>,
) : () -> Unit {
    override fun invoke() {
        selectedMatch.value = match
    }
}
