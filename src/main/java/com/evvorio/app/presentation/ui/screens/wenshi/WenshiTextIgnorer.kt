/*
 * Text callback that accepts a string and does nothing with it.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

internal object WenshiTextIgnorer : (String) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") text: String) {}
}
