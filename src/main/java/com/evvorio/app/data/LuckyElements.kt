/*
 * Gson maps four nullable lucky strings; explicit keys keep JSON names fixed if properties get
 * renamed.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class LuckyElements(
    @SerializedName("luckyColor") val luckyColor: String?,
    @SerializedName("luckyNumber") val luckyNumber: String?,
    @SerializedName("luckyDirection") val luckyDirection: String?,
    @SerializedName("luckyElement") val luckyElement: String?
)
