/*
 * Pairs a relationship type label with its description, both nullable strings.
 */
package com.evvorio.app.domain.model

data class WuXingRelation(
    val relationshipType: String?,
    val description: String?
)
