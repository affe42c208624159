package com.evvorio.app.domain.model

/**
 * 五行分值结构
 */
data class ElementWuXingScore(
    val woodScore: Double,
    val fireScore: Double,
    val earthScore: Double,
    val metalScore: Double,
    val waterScore: Double,
    val strongest: String,             // 最强五行
    val weakest: String,               // 最弱五行
    val balance: String,               // 平衡状态描述
    val elementRelations: List<ElementRelation>
)
