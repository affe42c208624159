/*
 * Each call returns a new mutable Compose string state that starts at the fixed text 鼠.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedZodiacState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("鼠")
}
