/*
 * Gson maps the child's chart data from the server into this class. Every field is nullable, so a
 * key missing from the JSON leaves it null. fiveElementsBalance maps string keys to integer
 * values.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class ChildEducationChildInfo(
    @SerializedName("dayMaster") val dayMaster: String?,
    @SerializedName("dayMasterElement") val dayMasterElement: String?,
    @SerializedName("yinyang") val yinyang: String?,
    @SerializedName("patternName") val patternName: String?,
    @SerializedName("patternQuality") val patternQuality: String?,
    @SerializedName("dayMasterStrength") val dayMasterStrength: String?,
    @SerializedName("fiveElementsBalance") val fiveElementsBalance: Map<String, Int>?,
)
