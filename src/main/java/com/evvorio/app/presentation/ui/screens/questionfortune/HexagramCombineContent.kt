/*
 * Renders the combine step of the ritual by reading shared Compose state holders and passing their
 * current values to HexagramCombineAnimation. Because invoke reads each holder's value, the
 * composable follows changes made elsewhere. Its completion callback writes to the same ritual
 * phase counter, which moves the flow to the next phase.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.evvorio.app.data.MovingYaoData
import com.evvorio.app.data.TrigramData

class HexagramCombineContent(
    private val ritualPhase: MutableIntState,
    private val upperTrigramResult: MutableState<TrigramData?>,
    private val lowerTrigramResult: MutableState<TrigramData?>,
    private val currentHexagram: MutableState<IChingHexagram?>,
    private val movingYaoResult: MutableState<MovingYaoData?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
                    // A missing trigram result, or a name that TRIGRAM_YAO_LINES lacks, gives null
                    // lines. remember, keyed on the phase holder, keeps one callback instance
                    // across recompositions.
                    HexagramCombineAnimation(
                        upperLines = upperTrigramResult.value?.trigramName?.let { TRIGRAM_YAO_LINES[it] },
                        lowerLines = lowerTrigramResult.value?.trigramName?.let { TRIGRAM_YAO_LINES[it] },
                        hexagram = currentHexagram.value,
                        movingYaoPosition = movingYaoResult.value?.position,
                        // Advances the ritual once the combine animation has finished
                        onCombineDone = remember(ritualPhase) { { ritualPhase.intValue += 1 } },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
}
