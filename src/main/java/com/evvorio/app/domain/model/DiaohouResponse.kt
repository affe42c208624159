package com.evvorio.app.domain.model

/** 调候返回结构 */
data class DiaohouResponse(
    val code: Int,
    val message: String?,
    val data: DiaohouData?,
)
