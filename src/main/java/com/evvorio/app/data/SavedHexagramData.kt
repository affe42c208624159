/*
 * Immutable record of one saved hexagram reading, with savedAt and createdAt kept as plain
 * strings; movingYaoPosition, movingYaoText and remark may be null.
 */
package com.evvorio.app.data

data class SavedHexagramData(
    val id: Int,
    val userId: Int,
    val question: String,
    val upperTrigram: String,
    val lowerTrigram: String,
    val movingYaoPosition: Int?,
    val hexagramNumber: Int,
    val hexagramName: String,
    val judgment: String,
    val movingYaoText: String?,
    val remark: String?,
    val savedAt: String,
    val createdAt: String
)
