/*
 * Wraps a numeric code, an optional message and optional cesarean data.
 */
package com.evvorio.app.domain.model

data class CesareanResponse(
    val code: Int,
    val message: String?,
    val data: CesareanData?
)
