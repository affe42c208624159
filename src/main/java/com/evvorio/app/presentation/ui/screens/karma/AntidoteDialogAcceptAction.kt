/*
 * Wraps an accept callback so that invoking it passes this antidote's action type to onAccept.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaAntidote

internal class AntidoteDialogAcceptAction(
    private val onAccept: (String) -> Unit,
    private val antidote: KarmaAntidote
) : () -> Unit {
    override fun invoke() {
        onAccept(antidote.actionType)
    }
}
