package com.evvorio.app.data

/**
 * 认证数据模型
 */
data class AuthData(
    val token: String,
    val tokenType: String,
    val expiresIn: Long,
    val user: UserSimpleInfo,
    val refreshToken: String? = null
)
