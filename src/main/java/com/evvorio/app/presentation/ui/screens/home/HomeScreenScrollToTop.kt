/*
 * Flow collector that animates the scroll back to the top only when it receives 0; every other
 * value is ignored.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.ScrollState

import kotlinx.coroutines.flow.FlowCollector

/** 收到 0 時捲回頂部 */
internal class HomeScreenScrollToTop(private val scrollState: ScrollState) : FlowCollector<Int> {
    override suspend fun emit(value: Int) { if (value == 0) scrollState.animateScrollTo(0) }
}
