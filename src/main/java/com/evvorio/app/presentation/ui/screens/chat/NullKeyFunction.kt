package com.evvorio.app.presentation.ui.screens.chat

// Every item gets a null content type.
class NullKeyFunction(
    private val items: List<ChatMessage>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws before null is returned.
        items[index]
        return null
    }
}
