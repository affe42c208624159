/*
 * Adapts an (index, item) key function for element type T into a key lookup that takes only the
 * index.
 */
package com.evvorio.app.presentation.ui.screens.history

class ItemsIndexedKeyIChing<T>(private val key: (Int, T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
