/*
 * Flashes the rail. It sets visibility true, waits 1.5 seconds and then sets it false. If
 * cancelled during the wait, the hide step does not run.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

/** 捲動值變化：顯示 rail，1.5 秒後隱藏 */
internal class HomeScreenRailFlash(private val railVisibleState: MutableState<Boolean>) {
    suspend operator fun invoke(value: Int) {
        railVisibleState.value = true
        delay(1500L)
        railVisibleState.value = false
    }
}
