/*
 * Gives a DisposableEffect its cleanup step: when dispose runs, the held observer is removed from
 * the owner's lifecycle, undoing an earlier addObserver.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
