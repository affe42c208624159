package com.evvorio.app.domain.model

import com.google.gson.annotations.SerializedName

/**
 * 场景适配建议。
 */
data class DressingScenario(
    @SerializedName(value = "scenario") val scenario: String?,
    @SerializedName(value = "colors") val colors: List<String>?,
    @SerializedName(value = "advice") val advice: String?,
)
