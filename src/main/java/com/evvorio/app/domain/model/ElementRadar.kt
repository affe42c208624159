/*
 * Gson maps this radar summary: element points plus dominant, favorable and unfavorable element
 * names and text.
 */
package com.evvorio.app.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so any JSON key left out reads as null.
 */
data class ElementRadar(
    @SerializedName("points") val points: List<ElementRadarPoint>?,
    @SerializedName("dominantElement") val dominantElement: String?,
    @SerializedName("favorableElement") val favorableElement: String?,
    @SerializedName("unfavorableElement") val unfavorableElement: String?,
    @SerializedName("summary") val summary: String?
)
