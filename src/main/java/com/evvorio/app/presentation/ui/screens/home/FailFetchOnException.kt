/*
 * Ends a fetch as failed by clearing the fetching flag and setting the error flag.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.runtime.MutableState

internal suspend fun failFetchOnException(isFetching: MutableState<Boolean>, fetchError: MutableState<Boolean>) {
    isFetching.value = false
    fetchError.value = true
}
