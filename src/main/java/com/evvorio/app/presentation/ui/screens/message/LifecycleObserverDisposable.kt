/*
 * Cleanup result for a DisposableEffect: when the effect leaves composition or restarts, it
 * removes the observer from the owner's lifecycle.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
