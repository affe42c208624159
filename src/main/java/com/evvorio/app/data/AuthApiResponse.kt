package com.evvorio.app.data

/**
 * 认证接口响应包装
 */
data class AuthApiResponse(
    val code: Int,
    val message: String?,
    val data: AuthData?,
    val timestamp: String?
)
