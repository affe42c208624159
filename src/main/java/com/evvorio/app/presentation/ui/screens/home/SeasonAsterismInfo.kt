package com.evvorio.app.presentation.ui.screens.home

/**
 * 节气星象信息
 */
data class SeasonAsterismInfo(
    val corePhenomenon: String,
    val constellationPosition: String,
    val astronomicalMeaning: String,
    val hexagramTitle: String = "乾卦 · 天人对应",
    val qianLines: List<QianLineInfo> = emptyList(),
    /** 四象当月的一词要义（如「春生 · 中天」），作徽标显示。 */
    val coreEssence: String = ""
)
