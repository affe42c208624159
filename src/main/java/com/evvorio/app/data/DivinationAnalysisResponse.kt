/*
 * Wraps nullable analysis data with an integer code and optional message.
 */
package com.evvorio.app.data

data class DivinationAnalysisResponse(
    val code: Int,
    val message: String?,
    val data: DivinationAnalysisData?
)
