/*
 * Pairs a solar term's name with the month its table entry starts in.
 */
package com.evvorio.app.domain.utils

data class SolarTermInfo(val name: String, val month: Int)
