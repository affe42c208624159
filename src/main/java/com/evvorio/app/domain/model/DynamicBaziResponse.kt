/*
 * Wraps a nullable DynamicBaziData with a non-null Int code and an optional message.
 */
package com.evvorio.app.domain.model

data class DynamicBaziResponse(
    val code: Int,
    val message: String?,
    val data: DynamicBaziData?
)
