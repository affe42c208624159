package com.evvorio.app.presentation.ui.screens.karma

// Click handler for creating a new vow in the vows section
internal fun vowsCreateClick(onCreateVow: () -> Unit): () -> Unit = {
    onCreateVow()
}
