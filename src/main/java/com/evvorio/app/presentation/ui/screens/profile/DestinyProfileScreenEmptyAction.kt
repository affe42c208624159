/*
 * A single shared callback that does nothing when invoked.
 */
package com.evvorio.app.presentation.ui.screens.profile

/** 空操作 lambda */
internal object DestinyProfileScreenEmptyAction : () -> Unit {
    override fun invoke() {}
}
