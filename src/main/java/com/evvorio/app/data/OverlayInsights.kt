/*
 * Gson-mapped insights with two month-number lists and an advice text; each is null when its key
 * is missing.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class OverlayInsights(
    @SerializedName("bestMonthsBoth")
    val bestMonthsBoth: List<Int>?,
    @SerializedName("divergentMonths")
    val divergentMonths: List<Int>?,
    @SerializedName("advice")
    val advice: String?
)
