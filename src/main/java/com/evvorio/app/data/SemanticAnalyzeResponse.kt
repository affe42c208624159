package com.evvorio.app.data

/**
 * Envelope of POST /semantic/analyze-with-bazi and /semantic/analyze-with-qimen.
 */
data class SemanticAnalyzeResponse(
    val code: Int?,
    val message: String?,
    val data: SemanticData?
)
