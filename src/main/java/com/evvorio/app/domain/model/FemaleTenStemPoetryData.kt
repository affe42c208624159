package com.evvorio.app.domain.model

/**
 * 女性十天干诗歌数据
 */
data class FemaleTenStemPoetryData(
    val dayStem: String?,
    val dayElement: String?,
    val husbandStar: HusbandStarInfo?,
    val poetryText: String?,
    val analysis: PoetryAnalysis?
)
