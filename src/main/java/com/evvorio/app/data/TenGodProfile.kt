package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

// ===== 性格特征 =====
data class TenGodProfile(
    @SerializedName("dominantTenGod") val dominantTenGod: String?,
    @SerializedName("dominantTenGodChinese") val dominantTenGodChinese: String?,
    @SerializedName("characterSummary") val characterSummary: String?,
    @SerializedName("characterDetail") val characterDetail: String?
)
