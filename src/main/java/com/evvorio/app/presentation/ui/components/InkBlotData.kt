/*
 * Describes an ink blot as a center and radius given as fractions, with a factory that picks
 * random values.
 */
package com.evvorio.app.presentation.ui.components

import kotlin.random.Random

/**
 * 墨滴数据类
 */
data class InkBlotData(
    val centerXRatio: Float,
    val centerYRatio: Float,
    val radiusRatio: Float
) {
    companion object {
        fun random(): InkBlotData {
            // Each ratio maps nextFloat's [0, 1) linearly, so a draw of 0.5 gives center 0.5 and
            // radius 0.275.
            return InkBlotData(
                centerXRatio = Random.nextFloat() * 0.6f + 0.2f,  // 0.2 - 0.8
                centerYRatio = Random.nextFloat() * 0.6f + 0.2f,  // 0.2 - 0.8
                radiusRatio = Random.nextFloat() * 0.15f + 0.2f   // 0.2 - 0.35
            )
        }
    }
}
