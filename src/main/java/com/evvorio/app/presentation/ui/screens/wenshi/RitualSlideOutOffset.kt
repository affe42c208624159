/*
 * Sends outgoing content a sixth higher, so a height of 600 ends 100 px up.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

internal object RitualSlideOutOffset : (Int) -> Int {
    override fun invoke(size: Int): Int = -size / 6
}
