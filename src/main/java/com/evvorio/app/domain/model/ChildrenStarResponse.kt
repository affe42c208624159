/*
 * Wraps a numeric code, an optional message and optional children-star data.
 */
package com.evvorio.app.domain.model

data class ChildrenStarResponse(
    val code: Int,
    val message: String?,
    val data: ChildrenStarData?
)
