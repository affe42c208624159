package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

/**
 * Stores the entered text as the nickname.
 */
class NicknameChangeHandler(private val nickname: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        // Stores the text exactly as given, with no trimming or length check.
        nickname.value = it
    }
}
