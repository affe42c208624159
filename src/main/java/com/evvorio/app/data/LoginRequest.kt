package com.evvorio.app.data

/**
 * 登录请求
 */
data class LoginRequest(
    val account: String,
    val password: String
)
