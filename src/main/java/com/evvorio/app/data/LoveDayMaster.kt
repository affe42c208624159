package com.evvorio.app.data

/**
 * 日主信息（用于感情/婚恋）
 */
data class LoveDayMaster(
    val stem: String?,
    val element: String?,
    val yinyang: String?
)
