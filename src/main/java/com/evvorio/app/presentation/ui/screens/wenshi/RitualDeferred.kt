/*
 * Steps ritualPhase through 1, 2 and 3 on the main thread, suspending 1200, 1200 and 1100 ms, 3.3
 * seconds in all.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 仪式动画包装 — 在主线程依次切换 3 个仪式阶段，
 * 各阶段之间用协程 delay 控制仪式时长
 */
suspend fun ritualDeferred(viewModel: WenshiViewModel) {
    withContext(Dispatchers.Main) { viewModel.ritualPhase = 1 }
    delay(1200)
    withContext(Dispatchers.Main) { viewModel.ritualPhase = 2 }
    delay(1200)
    withContext(Dispatchers.Main) { viewModel.ritualPhase = 3 }
    // This last delay keeps phase 3 on screen before the caller resumes.
    delay(1100)
}
