package com.evvorio.app.domain.model

/**
 * 神煞领域模型
 *
 * 纯 Kotlin，不依赖 Android。
 */
data class ShenSha(
    val name: String,
    val type: ShenShaType,
    val description: String,
    val pillar: String,
    val isAuspicious: Boolean,
    val calculationRule: String = "",
    val detailedDesc: String = "",
    val branch: String = "",
    val direction: String = ""
)
