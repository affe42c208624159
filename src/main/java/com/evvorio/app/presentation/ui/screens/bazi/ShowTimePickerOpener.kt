package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

/**
 * Each call passes the state and true to BaziScreen_lambda_116.
 */
internal class ShowTimePickerOpener(private val showTimePickerState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        BaziScreen_lambda_116(showTimePickerState, true)
    }
}
