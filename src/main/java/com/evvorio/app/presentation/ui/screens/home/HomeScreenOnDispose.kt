/*
 * Serves as a DisposableEffect's cleanup result. It unregisters the lifecycle observer from its
 * owner when the effect leaves composition or restarts.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** DisposableEffect 清理：移除 lifecycle observer */
internal class HomeScreenOnDispose(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() { lifecycleOwner.lifecycle.removeObserver(observer) }
}
