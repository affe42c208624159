/*
 * Sets an accessibility content description on a semantics node that says whether the analysis
 * reports a conflict.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.evvorio.app.domain.model.PatternHarmonyAnalysis

internal class ConflictContentDescription(
    private val pha: PatternHarmonyAnalysis,
) : (SemanticsPropertyReceiver) -> Unit {
        override fun invoke(semantics: SemanticsPropertyReceiver) {
            // A null conflict counts as no, so the label reads 否 unless conflict is exactly true.
            semantics.contentDescription =
                "矛盾: ${if (pha.conflict == true) "是" else "否"}"
        }
    }
