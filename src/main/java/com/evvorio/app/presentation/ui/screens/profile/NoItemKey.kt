/*
 * Returns null for every item, whatever the input, so no item gets a key.
 */
package com.evvorio.app.presentation.ui.screens.profile

object NoItemKey : Function1<Any?, Void?> {
    override fun invoke(p1: Any?): Void? = null
}
