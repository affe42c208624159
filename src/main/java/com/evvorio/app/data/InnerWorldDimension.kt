package com.evvorio.app.data

/**
 * 内世界维度
 */
data class InnerWorldDimension(
    val title: String? = null,
    val summary: String? = null,
    val harmonyCount: Int? = null,
    val conflictCount: Int? = null,
    val interactions: List<InnerWorldInteraction>? = null
)
