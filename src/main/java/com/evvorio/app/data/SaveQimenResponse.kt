/*
 * Reply to a save: an integer code, plus a message and saved data that may each be null.
 */
package com.evvorio.app.data

data class SaveQimenResponse(
    val code: Int,
    val message: String?,
    val data: SavedQimenData?
)
