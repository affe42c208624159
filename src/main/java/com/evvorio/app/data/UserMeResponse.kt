package com.evvorio.app.data

/**
 * 当前用户信息接口的响应结构。
 */
data class UserMeResponse(
    val code: Int,
    val message: String?,
    val data: UserProfileDetail?,
    val timestamp: String?,
    val pointsEarned: Long?,
    val pointsMessage: String?
)
