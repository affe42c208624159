/*
 * Turns a per-item key function into an index-based key lookup for lazy lists.
 */
package com.evvorio.app.presentation.ui.screens.message

private class InAppMessageItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
