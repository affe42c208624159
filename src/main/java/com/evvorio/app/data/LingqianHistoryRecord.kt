/*
 * Holds one past draw with its question, type, times and optional remark, plus slip details that
 * may be absent.
 */
package com.evvorio.app.data

data class LingqianHistoryRecord(
    val id: Int,
    val userId: Int,
    val lingqianId: Int,
    val question: String,
    val drawType: String,
    val drawTime: String,
    val remark: String?,
    val createdAt: String,
    val lingqian: LingqianDetail? = null
)
