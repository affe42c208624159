package com.evvorio.app.calculation

import com.evvorio.app.domain.model.ShenShaType

// 阶段信息
data class StageInfo(
    val name: String,
    val description: String,
    val isAuspicious: Boolean,
    val type: ShenShaType
)
