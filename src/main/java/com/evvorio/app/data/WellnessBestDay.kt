/*
 * Carries one recommended day as four required strings, compared by value.
 */
package com.evvorio.app.data

data class WellnessBestDay(
    val date: String,
    val reason: String,
    val phase: String,
    val recommendation: String
)
