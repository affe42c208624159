package com.evvorio.app.presentation.ui.screens.home

/** Constant star breath level. */
private object FixedStarBreath : () -> Float {
    /**
     * At vis 1, this gives core alpha 0.85 and halo alpha about 0.25.
     */
    override fun invoke() = 0.85f
}
