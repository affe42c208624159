package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

// Appends the tapped prompt (on a new line if text exists) followed by a full-width colon
internal fun reflectionPromptAppend(prompt: String, reflectionText: MutableState<String>): () -> Unit = {
    val builder = if (reflectionText.value.isEmpty()) {
        StringBuilder().append(prompt)
    } else {
        // For example, "abc" plus prompt "P" gives "abc\nP：", and empty text gives "P：".
        StringBuilder().append(reflectionText.value).append("\n").append(prompt)
    }
    reflectionText.value = builder.append("：").toString()
}
