/*
 * Maps an integer to a slot index.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

object YaoSlotIndexer : Function1<Int, Int> {
    /**
     * Integer division by 18: 0 to 17 give 0, 18 gives 1 and 40 gives 2.
     */
    override operator fun invoke(p1: Int) = p1 / 18
}
