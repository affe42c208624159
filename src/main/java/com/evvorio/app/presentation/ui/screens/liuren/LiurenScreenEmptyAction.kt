/*
 * A shared no-op callback for any place that needs a () -> Unit.
 */
package com.evvorio.app.presentation.ui.screens.liuren

internal object LiurenScreenEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
