/*
 * Carries four optional text fields that Gson maps from the JSON keys named in each annotation.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class ChartData(
    @SerializedName("name") val name: String? = null,
    @SerializedName("province") val province: String? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("gender") val gender: String? = null
)
