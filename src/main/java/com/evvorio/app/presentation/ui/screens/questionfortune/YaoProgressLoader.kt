/*
 * Wraps one yao-progress request for a fixed hexagram, moving line and detected category as a
 * suspend function value. It fails at once without a moving line.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import com.evvorio.app.data.IChingApi
import com.evvorio.app.data.YaoProgressData

import kotlinx.coroutines.CoroutineScope

/**
 * All three inputs are fixed at construction.
 */
class YaoProgressLoader(
    private val hexNum: Int,
    private val movPos: Int?,
    private val detectedCategory: String,
) : suspend (CoroutineScope) -> Result<YaoProgressData> {
    override suspend operator fun invoke(scope: CoroutineScope): Result<YaoProgressData> {
        // Without a moving line there is no progression to ask for.
        val position = movPos ?: return Result.failure(IllegalStateException("此卦无动爻"))
        // The API's Result is returned as is.
        return IChingApi.getYaoProgress(hexNum, position, detectedCategory)
    }
}
