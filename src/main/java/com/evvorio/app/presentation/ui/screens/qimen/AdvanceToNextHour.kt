/*
 * Wraps one shared-state update as a no-argument callback, which can be passed wherever a `() ->
 * Unit` is expected.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.runtime.MutableState

import com.evvorio.app.domain.model.Palace

import java.time.LocalDate
import java.time.LocalTime

internal class AdvanceToNextHour(
    private val isTransitioning: MutableState<Boolean>,
    private val selectedPalace: MutableState<Palace?>,
    private val currentTime: MutableState<LocalTime>,
    private val currentDate: MutableState<LocalDate>
) : Function0<Unit> {
    /**
     * Hands all four shared states to calculateNextHour and returns nothing, so only that
     * function's writes to those states have any effect.
     */
    override fun invoke() {
        calculateNextHour(isTransitioning, selectedPalace, currentTime, currentDate)
    }
}
