/*
 * Holds a Gson-mapped five-element interaction: a complementary list, a score and a summary, each
 * possibly null.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class FiveElementInteraction(
    @SerializedName("complementary") val complementary: List<String>?,
    @SerializedName("score") val score: Int?,
    @SerializedName("summary") val summary: String?
)
