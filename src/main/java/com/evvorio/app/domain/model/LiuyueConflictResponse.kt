package com.evvorio.app.domain.model

/**
 * 流月冲合查询响应
 */
data class LiuyueConflictResponse(
    val code: Int,
    val message: String?,
    val data: LiuyueConflictData?
)
