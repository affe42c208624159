/*
 * Body for saving a hexagram; only the moving line position, its text and the remark may be null.
 */
package com.evvorio.app.data

data class SaveHexagramRequest(
    val question: String,
    val upperTrigram: String,
    val lowerTrigram: String,
    val movingYaoPosition: Int?,
    val hexagramNumber: Int,
    val hexagramName: String,
    val judgment: String,
    val movingYaoText: String?,
    val remark: String?
)
