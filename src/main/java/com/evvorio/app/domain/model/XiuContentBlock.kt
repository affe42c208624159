package com.evvorio.app.domain.model

/**
 * 典籍文献中的星宿内容
 */
data class XiuContentBlock(
    val body: String,          // 经典原文
    val sourceRef: String?
)
