/*
 * Bundles a Dayun list, an Int dayunIndex and a Liunian list.
 */
package com.evvorio.app.domain.model

data class DayunData(
    val dayuns: List<Dayun>,
    val dayunIndex: Int,
    val liunians: List<Liunian>
)
