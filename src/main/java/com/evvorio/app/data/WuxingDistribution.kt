/*
 * Holds five nullable integers, one per field, each named by a single character.
 */
package com.evvorio.app.data

data class WuxingDistribution(
    val 金: Int?,
    val 木: Int?,
    val 水: Int?,
    val 火: Int?,
    val 土: Int?
)
