/*
 * Turns a per-item content-type function into the index-based lookup that lazy lists expect.
 */
package com.evvorio.app.presentation.ui.screens.message

private class InAppMessageItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
