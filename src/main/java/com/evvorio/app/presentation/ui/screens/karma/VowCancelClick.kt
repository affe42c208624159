package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaVow

// Click handler that cancels the given vow by its id
internal fun vowCancelClick(onCancel: (Long) -> Unit, vow: KarmaVow): () -> Unit = {
    onCancel(vow.id)
}
