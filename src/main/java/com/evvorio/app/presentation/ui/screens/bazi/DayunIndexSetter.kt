package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableIntState

/**
 * Passes the given index unchanged, with the state, to BaziScreen_lambda_127.
 */
internal class DayunIndexSetter(private val selectedDayunIndexState: MutableIntState) : (Int) -> Unit {
    override fun invoke(i: Int) {
        BaziScreen_lambda_127(selectedDayunIndexState, i)
    }
}
