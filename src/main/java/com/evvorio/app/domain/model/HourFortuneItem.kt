/*
 * Describes one hour's fortune entry; Gson reads each field from the JSON key in its
 * SerializedName, so renaming a property keeps its key.
 */
package com.evvorio.app.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key absent from the JSON leaves that property null.
 */
data class HourFortuneItem(
    @SerializedName("branch") val branch: String?,      // 地支
    @SerializedName("timeRange") val timeRange: String?, // 时辰范围
    @SerializedName("stemBranch") val stemBranch: String?, // 干支组合
    @SerializedName("nayin") val nayin: String?,        // 纳音
    @SerializedName("lifeStage") val lifeStage: String?, // 十二长生
    @SerializedName("score") val score: Int?,           // 评分
    @SerializedName("level") val level: String?,
    @SerializedName("auspicious") val auspicious: Boolean?,
    @SerializedName("advice") val advice: String?
)
