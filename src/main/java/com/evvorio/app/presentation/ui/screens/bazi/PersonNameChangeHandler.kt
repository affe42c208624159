/*
 * Text-change callback that replaces personName with each new value it receives, including empty
 * text.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

internal class PersonNameChangeHandler(
        private val personName: MutableState<String>
) : (String) -> Unit {
        override fun invoke(it: String) {
            personName.value = it
        }
    }
