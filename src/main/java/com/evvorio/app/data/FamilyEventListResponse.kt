package com.evvorio.app.data

/**
 * 事件列表响应
 */

data class FamilyEventListResponse(
    val code: Int?,
    val message: String?,
    val data: List<FamilyEvent>?
)
