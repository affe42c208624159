package com.evvorio.app.data

/**
 * 爻辞数据
 */
data class MovingYaoData(
    val position: Int,           // 爻位 (1-6)
    val positionName: String,    // 爻位名称 (初爻、二爻...上爻)
    val randomNumber: Int,       // 摇卦得到的数字
    val description: String,     // 爻辞
    val timestamp: Long          // 记录时间戳
)
