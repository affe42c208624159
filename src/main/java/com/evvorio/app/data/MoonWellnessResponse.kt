package com.evvorio.app.data

/**
 * 月亮养生指南 API 响应
 */
data class MoonWellnessResponse(
    val phase: String,
    val phaseName: String,
    val healthTip: String,
    val beautyTip: String,
    val exerciseTip: String,
    val emotionTip: String,
    val oneLiner: String,
    val tcmReference: String,
    val meridian: MeridianInfo? = null,
    val dietary: DietaryInfo? = null,
    val sleep: SleepInfo? = null,
    val environment: EnvironmentInfo? = null
)
