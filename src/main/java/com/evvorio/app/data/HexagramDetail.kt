package com.evvorio.app.data

/**
 * fortunes defaults to null, so readers must handle a detail with no fortune analysis.
 */
data class HexagramDetail(
    val number: Int,           // 卦号
    val name: String,          // 卦名
    val upperTrigram: String,  // 上卦
    val lowerTrigram: String,  // 下卦
    val tuan: String,          // 彖辞
    val xiang: String,         // 象辞
    val yao: List<YaoLine>,    // 爻辞列表
    val judgment: String,      // 卦象综合判断
    val fortunes: Map<String, FortuneData>? = null // 运势分析（可为空）
)
