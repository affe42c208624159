/*
 * Content-type lambda giving every item null, so all share one type.
 */
package com.evvorio.app.presentation.ui.screens.message

private class NullContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
