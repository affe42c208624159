/*
 * Shows the active vows section: cancelling stores the passed id in showCancelVowConfirm, and
 * creating sets showCreateVowDialog to true.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun VowsItem(
    activeVows: List<com.evvorio.app.data.KarmaVow>,
    showCancelVowConfirm: MutableState<Long?>,
    showCreateVowDialog: MutableState<Boolean>
) {
    VowsSection(
        activeVows = activeVows,
        onCancel = { showCancelVowConfirm.value = it },
        onCreate = { showCreateVowDialog.value = true }
    )

}
