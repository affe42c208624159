package com.evvorio.app.data

/**
 * 成员详情响应
 */

data class FamilyMemberResponse(
    val code: Int?,
    val message: String?,
    val data: FamilyMember?
)
