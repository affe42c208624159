/*
 * String predicate that returns false for every input.
 */
package com.evvorio.app.presentation.ui.screens.message

internal object MessageScreenAlwaysFalse : (String) -> Boolean {
    override fun invoke(it: String): Boolean = false
}
