package com.evvorio.app.data

/**
 * 月亮人格 API 响应
 */
data class MoonPersonalityResponse(
    val personalityName: String,
    val personalitySubtitle: String,
    val traits: String,
    val actionStyle: String,
    val bestPartnerPhase: String,
    val bestPartnerName: String,
    val birthMoonPhase: String,
    val birthMoonAge: Double,
    val resonanceToday: Int,
    val resonanceType: String,
    val resonanceLabel: String,
    val todayAdvice: String,
    val highResonanceDays: List<Int>
)
