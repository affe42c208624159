/*
 * Groups talent indicators, advantage areas, a learning style and advice strings parsed by Gson.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * Missing JSON keys stay null, not empty lists.
 */
data class TalentResult(
    @SerializedName("talentIndicators") val talentIndicators: List<TalentIndicator>?,
    @SerializedName("advantageAreas") val advantageAreas: List<AdvantageArea>?,
    @SerializedName("learningStyle") val learningStyle: LearningStyle?,
    @SerializedName("cultivationAdvice") val cultivationAdvice: List<String>?
)
