/*
 * A no-argument callback that does nothing when invoked, for placeholder clicks.
 */
package com.evvorio.app.presentation.ui.screens.profile

/**
 * 空操作占位回调
 */
internal class NoOpClick : () -> Unit {
    override fun invoke() = Unit
}
