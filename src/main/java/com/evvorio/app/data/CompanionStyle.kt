package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 陪伴方式
 */
data class CompanionStyle(
    @SerializedName("type")
    val type: String?,
    @SerializedName("description")
    val description: String?
)
