package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

// Enters edit mode for the weekly reflection from the edit button
internal fun editReflectionButtonClick(isEditing: MutableState<Boolean>): () -> Unit = {
    isEditing.value = true
}
