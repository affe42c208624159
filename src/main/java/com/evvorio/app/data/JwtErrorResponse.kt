package com.evvorio.app.data

/**
 * JWT错误响应数据类，用于封装认证错误信息
 */
data class JwtErrorResponse(
    val success: Boolean,    // 请求是否成功
    val code: Int,           // 错误代码
    val message: String?,    // 错误信息描述
    val suggestion: String?, // 建议操作
    val timestamp: Long?,    // 错误发生的时间戳
    val path: String?        // 发生错误的API路径
)
