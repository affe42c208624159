package com.evvorio.app.domain.model

/**
 * 分类运势评分
 */
data class FortuneCategoryScore(
    val category: String?,
    val dayunScore: Int?,
    val liunianScore: Int?,
    val liuyueScore: Int?,
    val liuriScore: Int?,
    val totalScore: Int?,
    val level: String?,
    val factors: List<String>?
)
