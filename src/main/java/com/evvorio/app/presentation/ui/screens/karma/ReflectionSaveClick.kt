package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

// Leaves edit mode and saves the reflection unless it is blank
internal fun reflectionSaveClick(
    onSaveReflection: (String) -> Unit,
    isEditing: MutableState<Boolean>,
    reflectionText: MutableState<String>
): () -> Unit = {
    isEditing.value = false
    if (reflectionText.value.isNotBlank()) {
        // Edit mode closes either way; blank text stays in the field but is not saved.
        onSaveReflection(reflectionText.value)
    }
}
