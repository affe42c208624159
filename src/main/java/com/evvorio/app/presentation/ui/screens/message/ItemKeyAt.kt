/*
 * Turns an index into the key of the item at it.
 */
package com.evvorio.app.presentation.ui.screens.message

private class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
