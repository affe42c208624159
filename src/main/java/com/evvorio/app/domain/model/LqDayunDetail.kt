package com.evvorio.app.domain.model

import com.google.gson.annotations.SerializedName

/**
 * 大运吉凶单条记录
 *
 * 包含单个大运的吉凶判断信息。
 *
 * @property dayunIndex 大运序号
 * @property dayunName 大运干支名称
 * @property startAge 起运年龄
 * @property endAge 结束年龄
 * @property dayunBranch 大运地支
 * @property graveBranch 墓库地支
 * @property starElement 对应星元素（配偶星/印星/子息星），兼容 JSON 中的三种备用字段名
 * @property isGrave 是否逢墓
 * @property graveType 逢墓类型
 * @property isProsper 是否逢旺
 * @property prosperReason 旺的原因
 * @property prosperScore 旺运评分
 * @property interpretation 该大运的详细解释
 */
data class LqDayunDetail(
    val dayunIndex: Int?,
    val dayunName: String?,
    val startAge: Int?,
    val endAge: Int?,
    val dayunBranch: String?,
    val graveBranch: String?,
    @SerializedName(
        value = "starElement",
        alternate = ["spouseStarElement", "sealStarElement", "childrenStarElement"],
    )
    val starElement: String?,
    val isGrave: Boolean?,
    val graveType: String?,
    val isProsper: Boolean? = null,
    val prosperReason: String? = null,
    val prosperScore: Int? = null,
    val interpretation: String?,
)
