package com.evvorio.app.domain.model

/**
 * 二十八宿通用详情数据
 */
data class XiuDetailData(
    val name: String,                    // 宿名
    val pinyin: String,                  // 拼音
    val fullName: String,                // 完整名（角木蛟）
    val sixiang: String,                 // 四象
    val element: String,                 // 五行
    val qinAnimal: String,               // 禽兽
    val qiYao: String,                   // 七曜
    val auspicious: Boolean,             // 是否吉星
    val suitable: String?,               // 宜
    val avoid: String?,                  // 忌
    val description: String,             // 描述
    val distarModern: String?,           // 西方星座
    val modernConstellation: String?,    // 现代星座
    val magnitude: String?,              // 星等
    val isTodayDuty: Boolean,            // 是否今日值日
    val contentBlocks: Map<String, XiuContentBlock>? // 内容块数据
)
