package com.evvorio.app.domain.utils

import kotlin.math.exp
import kotlin.math.sin

/**
 * Calculates visibility (intensity) for each mansion based on Day of Year.
 * Outside the season every mansion is invisible; inside it a Gaussian peak
 * moves across the mansions, scaled by an envelope over the season.
 */
internal fun gaussianVisibility(
    dayOfYear: Int, 
    mansionCount: Int, 
    seasonStartDay: Int, 
    seasonLengthDays: Int
): List<Double> {
    // Kotlin % can be negative, hence the second modulo: day 10 with start 335 gives 40, not -325.
    val daysSinceStart = ((dayOfYear - seasonStartDay) % 365 + 365) % 365
    // The last day, where daysSinceStart equals seasonLengthDays, still counts as in season.
    if (daysSinceStart > seasonLengthDays) return List(mansionCount) { 0.0 }
    
    val normalizedProgress = daysSinceStart.toDouble() / seasonLengthDays
    val activeCenter = normalizedProgress * (mansionCount - 1)
    // The envelope is 0.5 at both season ends and 1.0 at midseason.
    val envelope = 0.5 + 0.5 * sin(Math.PI * normalizedProgress)
    
    return (0 until mansionCount).map { i ->
        val distance = (i - activeCenter)
        val sigma = 1.7
        val gaussian = exp(-(distance * distance) / (2 * sigma * sigma))
        (envelope * gaussian).coerceIn(0.0, 1.0)
    }
}

fun getSiXiangData(siXiang: SiXiang): SiXiangAsterismData {
    return when (siXiang) {
        SiXiang.DRAGON -> DragonAsterismData
        SiXiang.TURTLE -> TurtleAsterismData
        SiXiang.TIGER -> TigerAsterismData
        SiXiang.BIRD -> BirdAsterismData
    }
}
