package com.evvorio.app.domain.model

import com.google.gson.annotations.SerializedName

/**
 * 当日禁忌颜色/材质。
 */
data class DressingTaboo(
    @SerializedName(value = "avoidColors") val avoidColors: List<String>?,
    @SerializedName(value = "avoidMaterials") val avoidMaterials: List<String>?,
    @SerializedName(value = "note") val note: String?,
)
