/*
 * Nullable record of a star's name, element and chart presence.
 */
package com.evvorio.app.data

data class StarDetail(
    val name: String?,
    val element: String?,
    val existsInChart: Boolean?,
    val countInChart: Int?,
    val position: String?
)
