package com.evvorio.app.domain.model

/**
 * 用神建议领域模型
 */
data class YongshenSuggestion(
    val yongshenElement: String,     // 用神五行
    val yongshenType: String,        // 用神类型
    val reason: String,              // 理由
    val priority: Int                // 优先级
)
