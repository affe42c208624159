/*
 * Wraps one complete-hexagram request as a suspend function value. The trigrams and moving line it
 * captures are passed to IChingApi.getCompleteHexagram on each call.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import com.evvorio.app.data.CompleteHexagramData
import com.evvorio.app.data.IChingApi
import com.evvorio.app.data.MovingYaoData
import com.evvorio.app.data.TrigramData

import kotlinx.coroutines.CoroutineScope

class CompleteHexagramLoader(
    private val upper: TrigramData,
    private val lower: TrigramData,
    private val moving: MovingYaoData,
) : suspend (CoroutineScope) -> Result<CompleteHexagramData> {
    /**
     * Only the trigram names and the moving line position are sent. The API's Result is returned
     * unchanged, so the same loader repeats the same request each time it is invoked.
     */
    override suspend operator fun invoke(scope: CoroutineScope): Result<CompleteHexagramData> =
        IChingApi.getCompleteHexagram(upper.trigramName, lower.trigramName, moving.position)
}
