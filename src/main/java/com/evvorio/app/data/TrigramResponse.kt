/*
 * Wraps a status code and optional message around nullable trigram data.
 */
package com.evvorio.app.data

data class TrigramResponse(
    val code: Int,
    val message: String?,
    val data: TrigramData?
)
