package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 引导提示
 */
data class GuidanceTip(
    @SerializedName("scenario") val scenario: String?,
    @SerializedName("suggestion") val suggestion: String?
)
