/*
 * Pairs an integer code and optional message with a nullable HehunData payload.
 */
package com.evvorio.app.domain.model

data class HehunResponse(
    val code: Int,
    val message: String?,
    val data: HehunData?
)
