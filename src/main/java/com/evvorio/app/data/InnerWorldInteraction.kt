/*
 * Entry of InnerWorldDimension.interactions; all fields nullable, defaulting to null.
 */
package com.evvorio.app.data

data class InnerWorldInteraction(
    val relation: String? = null,
    val name: String? = null,
    val pillars: String? = null,
    val nature: String? = null,
    val insight: String? = null
)
