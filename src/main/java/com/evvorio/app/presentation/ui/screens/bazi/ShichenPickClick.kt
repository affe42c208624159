/*
 * Click handler that applies a ShichenQuickPick by copying its pickHour and pickMinute into the
 * caller-owned hour and minute states.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableIntState

internal class ShichenPickClick(
    private val pick: ShichenQuickPick,
    private val hourDelegate: MutableIntState,
    private val minuteDelegate: MutableIntState,
) : () -> Unit {
        override fun invoke() {
            hourDelegate.intValue = pick.pickHour
            minuteDelegate.intValue = pick.pickMinute
        }
    }
