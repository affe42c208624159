package com.evvorio.app.domain.model

// 个人分析结果
data class PersonalResult(
    val dayMaster: String?,           // 日主
    val dayMasterElement: String?,    // 日主五行
    val fourPillars: List<String>?,   // 四柱干支
    val fourPillarElements: List<String>?, // 四柱五行
    val targetDate: String?,          // 目标日期
    val dateStemBranch: String?,      // 当日干支
    val dateElement: String?,         // 当日五行
    val wuXingRelation: WuXingRelation?, // 五行关系
    val wuXingScore: Int?,
    val harmonyAnalysis: HarmonyAnalysis?, // 合化
    val harmonyScore: Int?,
    val clashAnalysis: ClashAnalysis?,    // 冲克
    val clashScore: Int?,
    val jianChuStar: String?,         // 建除十二神
    val jianChuScore: Int?,
    val jianChuDescription: String?,
    val huangDaoType: String?,        // 黄道黑道
    val huangDaoScore: Int?,
    val huangDaoDescription: String?,
    val personalScore: Int?,          // 个人综合评分
    val personalAuspicious: Boolean?,
    val personalAdvice: String?,
    // 时辰分析（可选）
    val hourAnalysis: HourAnalysis? = null
)
