/*
 * Click callback that forwards the action only while it is not yet recorded, so clicks on recorded
 * actions do nothing.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaActionItem

internal class ActionClick(
    private val onActionClick: (KarmaActionItem) -> Unit,
    private val recorded: Boolean,
    private val action: KarmaActionItem,
) : () -> Unit {
    override fun invoke() {
        if (!recorded) onActionClick(action)
    }
}
