package com.evvorio.app.domain.model

/**
 * 神煞流年匹配
 */
data class ShenShaTimelineMatch(
    val shenShaName: String?,    // 神煞名称
    val shenShaType: String?,    // 分类类型
    val pillarSource: String?,   // 触发柱
    val liunianBranch: String?,  // 流年支
    val year: Int,               // 年份
    val age: Int,                // 年龄
    val dayunIndex: Int,         // 大运索引
    val dayunName: String?       // 大运干支
)
