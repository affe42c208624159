/*
 * Gson-mapped result telling whether the spouse star is unique, with its element, count, purity,
 * stability and advice.
 */
package com.evvorio.app.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the keys unique and element into isUnique and spouseStarElement, and every other key
 * matches its property name; only isUnique has no default.
 */
data class SpouseStarUniquenessData(
    @SerializedName("unique")
    val isUnique: Boolean?, // 是否唯一
    @SerializedName("elements")
    val elements: List<String>? = null, // 元素列表
    @SerializedName("element")
    val spouseStarElement: String? = null, // 配偶星五行
    @SerializedName("spouseStarCount")
    val spouseStarCount: Int? = null, // 配偶星数量
    @SerializedName("spouseStarName")
    val spouseStarName: String? = null, // 配偶星名称
    @SerializedName("purityLevel")
    val purityLevel: String? = null, // 纯度等级
    @SerializedName("stabilityIndicator")
    val stabilityIndicator: String? = null, // 稳定性指标
    @SerializedName("interpretation")
    val interpretation: String? = null, // 解读
    @SerializedName("suggestions")
    val suggestions: List<String>? = null // 建议
)
