package com.evvorio.app.presentation.ui.screens.home

/** Meteor progress past the visible window, so no meteor is drawn. */
private object FullMeteorProgress : () -> Float {
    /**
     * 1 is at or above the 0.36 cutoff, so no meteor is drawn.
     */
    override fun invoke() = 1f
}
