package com.evvorio.app.presentation.ui.screens.storyfortune

/**
 * 历史典故解签 - 解签项
 */
data class Lingqian(
    val id: Int,
    /** 签类型 */
    val type: String,
    /** 签号 */
    val signNumber: String,
    /** 签文 */
    val signText: String,
    /** 解签/释义 */
    val interpretation: String,
    /** 历史典故描述 */
    val historicalStory: String,
    /** 古事分析 */
    val storyAnalysis: String,
    /** 适用场景 */
    val applicableScenes: String,
    /** 运势等级 */
    val fortuneLevel: String,
    /** 运势等级中文 */
    val fortuneLevelChinese: String,
    /** 建议 */
    val suggestions: String
)
