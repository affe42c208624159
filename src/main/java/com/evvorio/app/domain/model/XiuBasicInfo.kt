package com.evvorio.app.domain.model

/**
 * 二十八宿基本信息
 */
data class XiuBasicInfo(
    val name: String,
    val pinyin: String,
    val fullName: String,
    val sixiang: String,       // 四象
    val element: String,
    val qinAnimal: String,
    val qiYao: String,         // 七曜
    val auspicious: Boolean,
    val description: String
)
