package com.evvorio.app.domain.model

/**
 * 大运逢墓数据类
 *
 * @property dayunGraveDetails 大运逢墓详情列表
 * @property hasGrave 是否有大运逢墓
 * @property graveCount 逢墓大运数量
 * @property graveType 逢墓类型
 * @property interpretation 逢墓解读
 */
data class LqDayunGrave(
    val dayunGraveDetails: List<LqDayunDetail>?,
    val hasGrave: Boolean?,
    val graveCount: Int?,
    val graveType: String?,
    val interpretation: String?,
)
