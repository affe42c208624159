/*
 * Maps an index to its integer tenth, e.g. 25 becomes 2.
 */
package com.evvorio.app.presentation.ui.screens.storyfortune

/** 返回输入值的 1/10 */
internal object DivideIndexBy10 : (Int) -> Int {
    override fun invoke(index: Int): Int = index / 10
}
