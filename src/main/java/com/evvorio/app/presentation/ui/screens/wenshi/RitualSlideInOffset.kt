/*
 * Starts incoming content a sixth lower, so a height of 600 begins 100 px down.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

internal object RitualSlideInOffset : (Int) -> Int {
    override fun invoke(size: Int): Int = size / 6
}
