/*
 * Wraps a history reply with a status code, an optional message and an optional page.
 */
package com.evvorio.app.data

data class LingqianHistoryResponse(
    val code: Int,
    val message: String?,
    val data: LingqianHistoryPage?
)
