/*
 * Undoes a lifecycle observer registration when its DisposableEffect leaves composition or
 * restarts with new keys.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Karma Card - DisposableEffect disposal: removes the lifecycle observer.
 */
class KarmaCardDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Without this, the observer outlives the composable and keeps receiving lifecycle events.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
