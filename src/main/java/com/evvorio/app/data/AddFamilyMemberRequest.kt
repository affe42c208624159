package com.evvorio.app.data

/**
 * 添加家庭成员请求
 */
data class AddFamilyMemberRequest(
    val name: String,
    val relation: String,
    val birthDate: String,
    val birthTime: String?,
    val gender: String,
    val birthLocation: String?
)
