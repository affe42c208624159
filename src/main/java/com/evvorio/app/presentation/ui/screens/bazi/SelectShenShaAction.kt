/*
 * A no-argument callback object that, when invoked, writes its fixed ShenSha into shared Compose
 * state as the selection.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.ShenSha

internal class SelectShenShaAction(
        private val shenSha: ShenSha,
        private val selectedShenSha: MutableState<ShenSha?>,
    ) : () -> Unit {
        override fun invoke() {
            // Repeated calls just reassign the same value.
            selectedShenSha.value = shenSha
        }
    }
