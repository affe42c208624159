/*
 * One calendar day's wellness entry: phase, text summaries, and phase-transition and moon flags.
 */
package com.evvorio.app.data

data class WellnessDayItem(
    val date: String,
    val phase: String,
    val phaseName: String,
    val oneLiner: String,
    val healthHighlight: String,
    val phaseTransition: Boolean = false,
    val newMoon: Boolean = false,
    val fullMoon: Boolean = false
)
