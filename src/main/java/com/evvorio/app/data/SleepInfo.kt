/*
 * Sleep advice strings; each defaults to empty, so a no-argument instance holds six empty strings.
 */
package com.evvorio.app.data

data class SleepInfo(
    val optimalBedtime: String = "",
    val optimalWakeTime: String = "",
    val qualityPrediction: String = "",
    val preSleepRitual: String = "",
    val pillowTip: String = "",
    val dreamNote: String = ""
)
