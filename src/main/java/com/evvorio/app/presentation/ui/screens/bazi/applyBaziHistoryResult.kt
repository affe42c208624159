/*
 * Copies a history fetch result into Compose state, replacing records on success or setting an
 * error message on failure.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.domain.model.BaziHistoryRecord

internal fun applyBaziHistoryResult(
    result: Result<List<BaziHistoryRecord>>,
    records: MutableState<List<BaziHistoryRecord>>,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>
) {
    result.onSuccess { records.value = it }
    // The existing records are kept on failure, and a fixed fallback is used when the exception
    // has no message.
    result.exceptionOrNull()?.let { errorMessage.value = it.message ?: "加载失败" }
    isLoading.value = false
}
