/*
 * Disposal handle for a lifecycle-observer effect that, on dispose, removes the same observer from
 * the owner's lifecycle so it receives no further events.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class OnDisposeResult(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
