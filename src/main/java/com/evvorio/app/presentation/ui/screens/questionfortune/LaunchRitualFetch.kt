/*
 * Fetches one ritual result from the API on the given scope, choosing the call by phase: 1 gets
 * the upper trigram, 2 the lower trigram, 3 the moving yao. A success stores the data in its own
 * state and sets the reveal. A failure sets the error text. Loading stays true for the whole
 * fetch.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.data.IChingApi
import com.evvorio.app.data.MovingYaoData
import com.evvorio.app.data.TrigramData
import com.evvorio.app.presentation.ui.components.QianReveal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Launches API fetch for the current 起卦 phase (upper → lower → moving yao).
 */
class LaunchRitualFetch(
    private val coroutineScope: CoroutineScope,
    private val ritualPhase: MutableIntState,
    private val isApiLoading: MutableState<Boolean>,
    private val apiError: MutableState<String?>,
    private val upperTrigramResult: MutableState<TrigramData?>,
    private val lowerTrigramResult: MutableState<TrigramData?>,
    private val movingYaoResult: MutableState<MovingYaoData?>,
    private val qianReveal: MutableState<QianReveal?>,
) : () -> Unit {
    override fun invoke() {
        // The phase is read before launching, so the fetch matches the phase at call time even if
        // it changes while the coroutine runs.
        val phase = ritualPhase.intValue

        coroutineScope.launch {
            // Any earlier error is also cleared, so only this fetch's outcome shows.
            isApiLoading.value = true
            apiError.value = null

            try {
                // Any other phase makes no call, but loading still turns on and then off.
                when (phase) {
                    1 -> {
                        val r = withContext(Dispatchers.IO) { IChingApi.getUpperTrigram() }
                        r.onSuccess { upper ->
                            upperTrigramResult.value = upper
                            qianReveal.value = QianReveal("上卦", upper.trigramName, upper.trigramSymbol)
                        }
                        // Failures returned inside the Result are reported here; exceptions thrown
                        // out of the call go to the catch below and get generic network text.
                        r.exceptionOrNull()?.let { apiError.value = "获取上卦失败: ${it.message}" }
                    }
                    2 -> {
                        val r = withContext(Dispatchers.IO) { IChingApi.getLowerTrigram() }
                        r.onSuccess { lower ->
                            lowerTrigramResult.value = lower
                            qianReveal.value = QianReveal("下卦", lower.trigramName, lower.trigramSymbol)
                        }
                        r.exceptionOrNull()?.let { apiError.value = "获取下卦失败: ${it.message}" }
                    }
                    3 -> {
                        val r = withContext(Dispatchers.IO) { IChingApi.getMovingYao() }
                        r.onSuccess { my ->
                            movingYaoResult.value = my
                            qianReveal.value = QianReveal("动爻", my.positionName)
                        }
                        r.exceptionOrNull()?.let { apiError.value = "获取动爻失败: ${it.message}" }
                    }
                }
            } catch (e: Exception) {
                apiError.value = ErrorCopy.network(e)
            } finally {
                // This runs after success, failure or exception, so loading is always reset.
                isApiLoading.value = false
            }
        }
    }
}
