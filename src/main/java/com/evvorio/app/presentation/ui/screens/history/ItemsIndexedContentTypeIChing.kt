package com.evvorio.app.presentation.ui.screens.history

class ItemsIndexedContentTypeIChing<T>(private val items: List<T>) : (Int) -> Any? {
    // No content type is assigned to the items
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an out-of-range index before null is returned.
        items[index]
        return null
    }
}
