package com.evvorio.app.data

/**
 * 积分不足异常类
 * @param message 错误信息
 * @param pointsInfo 积分详情
 */
class InsufficientPointsException(
    message: String,
    val pointsInfo: InsufficientPointsInfo
) : Exception(message)
