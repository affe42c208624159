/*
 * Copies typed text into Compose state only when it fits the length limit.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

import androidx.compose.runtime.MutableState

internal class WishTextInputHandler internal constructor(private val wishText: MutableState<String?>) : (String) -> Unit {
    override fun invoke(it: String) {
        // Input longer than 200 characters is ignored
        if (it.length <= 200) {
            // Longer input keeps the old text and is not cut down.
            wishText.value = it
        }
    }
}
