/*
 * Envelope for the bind-graph call: getBindGraph reads data on success and message on failure.
 */
package com.evvorio.app.data

data class FamilyBindGraphResponse(
    val code: Int?,
    val message: String?,
    val data: FamilyBindGraph?
)
