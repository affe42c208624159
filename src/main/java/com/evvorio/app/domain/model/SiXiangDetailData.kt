package com.evvorio.app.domain.model

/**
 * 四象详情页数据
 */
data class SiXiangDetailData(
    val sixiang: String,            // 四象名(青龙)
    val beast: String,              // 神兽名(木神青帝)
    val direction: String,          // 方位(东)
    val season: String,             // 季节(春)
    val element: String,            // 行(木)
    val starMapData: Any?,          // 星图数据
    val description: String?,       // 四象描述
    val xiuList: List<XiuBasicInfo> // 该象下所有宿列表
)
