package com.evvorio.app.domain.model

/**
 * 行冲合害动数据模型
 */

/** 单个冲合刑害动项 */
data class XingChongHeHaiMatch(
    val pillarName: String?,        // 年柱、月柱、日柱、时柱（命局）
    val pillarPosition: String?,    // 年干、月干、日干、时干（仅干冲合，命局）
    val pillarBranch: String?,      // 年支、月支、日支、时支（命局）
    val dayunBranch: String?,       // 大运地支
    val liunianBranch: String?,     // 流年地支
    val xchhType: String?,        // 冲、合、刑、害、暗合、三合、三会
    val category: String?,          // 地支相冲、地支六合、三刑、地支六害、天干五合
    val patternName: String?,       // 天克地冲、甲己合化土、申子三合水等
    val branchNames: String?,        // 逗号分隔的地支名称（自刑用）
    val score: Int? = null,         // 冲合分数
    val heHuaElement: String? = null, // 合化元素
    val interpretation: String? = null, // 解读
    val year: Int,                   // 触发年份
    val age: Int,                    // 触发年龄
    val dayunIndex: Int? = null,     // 大运序号
    val dayunName: String? = null    // 大运干支名称
)
