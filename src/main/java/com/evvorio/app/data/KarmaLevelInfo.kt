package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 业力等级信息
 */
data class KarmaLevelInfo(
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String? = null,
    /** 当前等级序号 */
    @SerializedName("rank")
    val rank: Int = 0,
    /** 当前分数 */
    @SerializedName("currentScore")
    val currentScore: Int = 0,
    /** 下一等级所需分数 */
    @SerializedName("nextLevelScore")
    val nextLevelScore: Int? = null,
    /** 下一等级名称 */
    @SerializedName("nextLevelTitle")
    val nextLevelTitle: String? = null,
    /** 当前等级内进度 */
    @SerializedName("progress")
    val progress: Double = 0.0,
    /** 升级提示文案 */
    @SerializedName("levelUpMessage")
    val levelUpMessage: String? = null
)
