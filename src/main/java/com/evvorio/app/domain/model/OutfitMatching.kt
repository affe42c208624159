/*
 * Holds outfit suggestions, with each SerializedName pinning the JSON key to the property name.
 * Every field is nullable, so keys absent from the JSON arrive as null.
 */
package com.evvorio.app.domain.model

import com.google.gson.annotations.SerializedName

data class OutfitMatching(
    @SerializedName("materials")
    val materials: List<String>?,
    @SerializedName("styles")
    val styles: List<String>?,
    @SerializedName("accessories")
    val accessories: List<String>?,
    @SerializedName("luckyItem")
    val luckyItem: String?,
    @SerializedName("advice")
    val advice: String?
)
