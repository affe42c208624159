/*
 * Maps an index to its integer eighteenth, e.g. 40 becomes 2.
 */
package com.evvorio.app.presentation.ui.screens.storyfortune

/** 返回输入值的 1/18 */
internal object DivideIndexBy18 : (Int) -> Int {
    override fun invoke(index: Int): Int = index / 18
}
