/*
 * Gives the entry x offset as an eighth of the width times direction. A width of 800 with
 * direction 1 gives 100.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

internal class LoveStepSlideIn(private val offset: Int) : (Int) -> Int {
    override fun invoke(size: Int): Int = size / 8 * offset
}
