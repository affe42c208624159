/*
 * Save reply with a status code, an optional message and optional saved data.
 */
package com.evvorio.app.data

data class SaveHexagramResponse(
    val code: Int,
    val message: String?,
    val data: SavedHexagramData?
)
