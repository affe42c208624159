package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

// Value change handler of the weekly reflection text field
internal fun reflectionTextChange(reflectionText: MutableState<String>): (String) -> Unit = { it ->
    reflectionText.value = it
}
