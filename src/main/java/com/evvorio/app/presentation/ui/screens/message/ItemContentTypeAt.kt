/*
 * Maps a list index to its item's content type; indexes outside the list throw.
 */
package com.evvorio.app.presentation.ui.screens.message

private class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
