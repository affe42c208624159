/*
 * Mirrors the entry offset for the exit. A width of 800 with direction 1 gives -100, so the
 * content leaves leftward.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

internal class LoveStepSlideOut(private val offset: Int) : (Int) -> Int {
    override fun invoke(size: Int): Int = -size / 8 * offset
}
