/*
 * Fetches history into Compose state. It marks loading and clears any old error, calls the API,
 * then passes the result to applyBaziHistoryResult on the main thread.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import android.content.Context

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.SemanticAnalysisApi
import com.evvorio.app.domain.model.BaziHistoryRecord

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadBaziHistory(
    context: Context,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    records: MutableState<List<BaziHistoryRecord>>
) {
    // These writes run on the caller's dispatcher, unlike runBaziHistoryRetry, which moves them to
    // Main.
    isLoading.value = true
    errorMessage.value = null
    val result = SemanticAnalysisApi.callBaziHistory(context)
    withContext(Dispatchers.Main) {
        applyBaziHistoryResult(result, records, errorMessage, isLoading)
    }
}
