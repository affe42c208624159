package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/** 学习型格 */
data class LearningStyle(
    @SerializedName("type") val type: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("studyTips") val studyTips: List<String>?
)
