package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * Gson fills isYang from the JSON key "yang", not "isYang".
 */
data class YaoLine(
    val position: Int,        // 爻位 (初爻到上爻)
    @SerializedName("yang")
    val isYang: Boolean,      // true=阳爻(⚊), false=阴爻(⚋)
    val text: String,         // 爻辞
    val xiang: String         // 象曰
)
