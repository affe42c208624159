/*
 * Footer item for a paged message list that, once composed, asks loadMessages for the next page
 * with append set, and shows a line loader while more items load. The class only carries the
 * screen's shared state holders into the composable, which passes them on unchanged.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvorio.app.data.PushMessage
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.theme.InkWashColors
import kotlinx.coroutines.CoroutineScope

internal class MessageLoadingItem(
    private val currentPage: MutableIntState,
    private val userId: Long?,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val isLoadingMore: MutableState<Boolean>,
    private val pageSize: Int,
    private val messages: MutableState<List<PushMessage>>,
    private val hasMorePages: MutableState<Boolean>,
    private val colors: InkWashColors
) {
    @Composable
    fun LazyItemScope.MessageLoadingItem() {
        // Reaching the end of the list loads the next page
        LaunchedEffect(key1 = currentPage.intValue) {
            // Requests the page after the current one, e.g. currentPage 2 asks for page 3; a
            // change to currentPage restarts the effect and cancels its previous run.
            loadMessages(
                userId = userId,
                scope = scope,
                isLoading = isLoading,
                isLoadingMore = isLoadingMore,
                pageSize = pageSize,
                messages = messages,
                hasMorePages = hasMorePages,
                currentPage = currentPage,
                page = currentPage.intValue + 1,
                append = true
            )
        }
        // The padded box keeps its space even when no loader is shown.
        Box(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            if (isLoadingMore.value) {
                YaoLineLoader(color = colors.bronze)
            }
        }
    }
}
