/*
 * Wraps a status code, an optional message and a nullable MotherBondData payload.
 */
package com.evvorio.app.domain.model

data class MotherBondResponse(
    val code: Int,
    val message: String?,
    val data: MotherBondData?
)
