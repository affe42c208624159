/*
 * Default item key function that returns null for every item.
 */
package com.evvorio.app.presentation.ui.screens.message

internal object InAppMessageItemsKeyDefault : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
