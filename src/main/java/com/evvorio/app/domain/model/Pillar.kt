package com.evvorio.app.domain.model

// 四柱
data class Pillar(
    val name: String,                 // 年柱、月柱、日柱、时柱
    val stem: Stem,                   // 天干
    val branch: Branch,               // 地支
    val position: PillarPosition      // 位置
)
