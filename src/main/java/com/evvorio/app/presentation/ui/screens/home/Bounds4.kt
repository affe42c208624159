/*
 * Holds a rectangle as minimum and maximum longitude and latitude.
 */
package com.evvorio.app.presentation.ui.screens.home

internal data class Bounds4(
    val minLon: Double,
    val maxLon: Double,
    val minLat: Double,
    val maxLat: Double
)
