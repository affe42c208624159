package com.evvorio.app.domain.model

/**
 * 五行关系（基于生克理论）
 */
data class ElementRelation(
    /** 五行元素 */
    val element: String,
    /** 分值 */
    val score: Double,
    /** 相关格局的五行 */
    val patternElement: String,
    /** 生克关系类型 */
    val relationship: String,
    /** 影响描述 */
    val influence: String,
    /** 关系描述 */
    val description: String,
    /** 是否为格局喜用神 */
    val isFavorable: Boolean
)
