package com.evvorio.app.domain.model

/**
 * 大运逢旺数据类
 *
 * @property dayunProsperDetails 大运逢旺详情列表
 * @property hasProsper 是否存在大运逢旺
 * @property prosperCount 逢旺大运数量
 * @property prosperType 逢旺类型
 * @property interpretation 逢旺解读
 */
data class LqDayunProsper(
    val dayunProsperDetails: List<LqDayunDetail>?,
    val hasProsper: Boolean?,
    val prosperCount: Int?,
    val prosperType: String?,
    val interpretation: String?,
)
