package com.evvorio.app.data

/**
 * 成员列表响应
 */

data class FamilyMemberListResponse(
    val code: Int?,
    val message: String?,
    val data: List<FamilyMember>?
)
