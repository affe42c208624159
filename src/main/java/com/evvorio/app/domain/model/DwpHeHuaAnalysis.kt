package com.evvorio.app.domain.model

/**
 * 合化分析詳情
 */
data class DwpHeHuaAnalysis(
    val hasStemHe: Boolean?,
    val liuHeList: List<String>?,
    val sanHeList: List<String>?,
    val banHeList: List<String>?,
    val totalHeScore: Int?,
    val interpretation: String?
)
