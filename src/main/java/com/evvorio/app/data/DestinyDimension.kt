/*
 * A titled summary with its detail items, all null unless given.
 */
package com.evvorio.app.data

data class DestinyDimension(
    val title: String? = null,
    val summary: String? = null,
    val details: List<DestinyDetailItem>? = null
)
