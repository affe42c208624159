package com.evvorio.app.data

/**
 * 完整易经分析数据
 */
data class CompleteHexagramData(
    val upperTrigram: String, // 上卦八卦名称
    val lowerTrigram: String, // 下卦八卦名称
    val movingYaoPosition: Int?, // 动爻位置
    val hexagram: HexagramDetail, // 易经卦象详情
    val interpretation: String, // 卦象解释
    val movingYaoText: String?, // 动爻爻辞
    val movingYaoXiang: String?, // 动爻象辞
    val timestamp: Long // 生成时间戳
)
