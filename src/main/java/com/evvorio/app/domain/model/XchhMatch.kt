package com.evvorio.app.domain.model

/**
 * 刑冲合害匹配结果
 */
data class XchhMatch(
    val pillarName: String?,
    val pillarPosition: String?,
    val pillarBranch: String?,
    val dayunBranch: String?,
    val liunianBranch: String?,
    val xchhType: String?,
    val category: String?,
    val patternName: String?,
    val branchNames: String?,
    val year: Int?,
    val age: Int?,
    val dayunIndex: Int?,
    val dayunName: String?
)
