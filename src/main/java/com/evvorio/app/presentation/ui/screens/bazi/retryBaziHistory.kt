/*
 * Retries the history fetch. launchBaziHistoryRetry starts runBaziHistoryRetry on the IO
 * dispatcher in the given scope. It sets loading and clears the error on Main, fetches, then
 * applies the result on Main.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import android.content.Context

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.SemanticAnalysisApi
import com.evvorio.app.domain.model.BaziHistoryRecord

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Returns at once without the Job, so only cancelling the scope stops the retry.
 */
internal fun launchBaziHistoryRetry(
    scope: CoroutineScope,
    context: Context,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    records: MutableState<List<BaziHistoryRecord>>
) {
    scope.launch(Dispatchers.IO) {
        runBaziHistoryRetry(context, isLoading, errorMessage, records)
    }
}

internal suspend fun runBaziHistoryRetry(
    context: Context,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    records: MutableState<List<BaziHistoryRecord>>
) {
    // State changes happen on the main thread; the request itself runs on the caller's dispatcher.
    withContext(Dispatchers.Main) {
        isLoading.value = true
        errorMessage.value = null
    }
    // When started from launchBaziHistoryRetry, this call runs on IO, off the main thread.
    val result = SemanticAnalysisApi.callBaziHistory(context)
    // applyBaziHistoryResult always resets isLoading, so the spinner ends on either outcome.
    withContext(Dispatchers.Main) {
        applyBaziHistoryResult(result, records, errorMessage, isLoading)
    }
}
