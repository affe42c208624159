/*
 * Places measured marker labels in one row, each centred over its marker's fraction of the maximum
 * width and clamped inside that width.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import kotlin.ranges.coerceIn

internal class MoonCycleMarkerPlacement(
    private val placeables: List<Placeable>,
    private val lunarMarkers: List<Pair<String, Float>>,
    private val constraints: Long
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        // Rebuilds Constraints from its packed Long to read the maximum width.
        val width = Constraints(constraints).maxWidth
        // Placeables and markers are paired by index, so lunarMarkers needs an entry for every
        // placeable.
        placeables.forEachIndexed { i, placeable ->
            val (_, progress) = lunarMarkers[i]
            // Centre the label over its marker, kept inside the bar's width
            val center = (width * progress).toInt()
            // Example: width 300, progress 0.9 and a 60px label give centre 270, then x 240, which
            // is also the clamp limit.
            val x = (center - placeable.width / 2).coerceIn(0, width - placeable.width)
            with(scope) { placeable.place(x, 0) }
        }
    }
}
