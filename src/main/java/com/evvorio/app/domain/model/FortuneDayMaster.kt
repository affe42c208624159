package com.evvorio.app.domain.model

/**
 * 日主信息
 */
data class FortuneDayMaster(
    val stem: String?,
    val element: String?,
    val yinyang: String?,
    val nayin: String?
)
