/*
 * Marks a liuyue conflict fetch as failed by setting the state to a new FetchState carrying only
 * ErrorCopy.parse's message.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.LiuyueConflictData

internal fun liuyueConflictFailed(e: Exception, liuyueConflictState: MutableState<FetchState<LiuyueConflictData>>) {
    liuyueConflictState.value = FetchState(error = ErrorCopy.parse(e))
}
