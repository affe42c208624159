package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.evvorio.app.domain.utils.MoonPhaseCalculator
import java.time.LocalDate
import kotlin.enums.EnumEntries

// Small read and write helpers for the state held by the progress bar and the
// compact phase content.

private fun MutableState<Boolean>.readBooleanValue(): Boolean = this.value

private fun MutableState<Boolean>.setBooleanValue(value: Boolean) { this.value = value }

private fun State<LocalDate>.readLocalDate(): LocalDate = this.value
/**
 * setIntValue stores a primitive Int, so writes avoid boxing.
 */
private fun MutableIntState.setIntStateValue(value: Int) { this.intValue = value }

private fun MutableState<Int?>.setNullableIntValue(value: Int?) { this.value = value }

internal fun State<Float>.readFloatValue(): Float = this.value

// Exposes the moon phase entries.
public object EntriesMappings {
    @JvmField
    public val entries: EnumEntries<MoonPhaseCalculator.MoonPhase> = MoonPhaseCalculator.MoonPhase.entries
}
