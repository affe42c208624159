/*
 * Turns a per-item key function into an index-based one by looking up items[p1]. An out-of-range
 * index throws.
 */
package com.evvorio.app.presentation.ui.screens.profile

class ItemKeyOf(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = key.invoke(items.get(p1))
}
