/*
 * Builds the data for the asterism share card from a celestial sign and an optional share
 * template. The companion factory prefers non-blank template values for name and element and falls
 * back to the sign. It maps mood and relation codes to Chinese labels and stamps the current date.
 */
package com.evvorio.app.presentation.ui.screens.asterism

import com.evvorio.app.data.CelestialSignResponse
import com.evvorio.app.data.XiuShareTemplateResponse
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * 星象堂页分享卡片的数据模型。
 *
 * 取自 [CelestialSignResponse] 的关键可见字段；模板缺失或字段为空时，[from] 回退到签文中的值或空串。
 *
 * [headline] / [advice] / [signText] 不做任何语义转换。
 */
data class AsterismShareCardData(
    val date: String,
    val userName: String?,
    val xiuFullName: String,
    val element: String,
    val qinAnimal: String,
    val category: String,
    val moodLabel: String,       // 吉/平/慎
    val moodKey: String,         // 签文中的原始 mood 值
    val relationLabel: String?,  // 已中文化的关系标签，例如 "比和"
    val dayMasterStrength: String?,
    val headline: String,
    val advice: String,
    val signText: String,
) {
    companion object {
        /**
         * Blank userName becomes null. An unknown mood shows 平, and an unknown relation gives
         * null. dayMasterStrength is kept only when strengthBased is true and the value is
         * non-blank. For example, mood "FAVORABLE" gives moodLabel "吉", while moodKey keeps
         * "FAVORABLE".
         */
        fun from(
            sign: CelestialSignResponse,
            template: XiuShareTemplateResponse?,
            userName: String?,
        ): AsterismShareCardData = AsterismShareCardData(
            date = run {
                // M and d are unpadded, so single-digit months and days print without a leading
                // zero.
                val fmt = DateTimeFormatter
                    .ofPattern("yyyy年M月d日")
                // Uses the system clock and default zone, so the date is the device's local day
                // when the card is built, not a date taken from the sign.
                LocalDate.now().format(fmt)
            },
            userName = userName?.takeIf { it.isNotBlank() },
            xiuFullName = template?.fullName?.takeIf { it.isNotBlank() }
                ?: sign.xiuFullName,
            element = template?.element?.takeIf { it.isNotBlank() }
                ?: sign.xiuElement,
            qinAnimal = template?.qinAnimal.orEmpty(),
            category = sign.xiuCategory,
            moodLabel = when (sign.mood) {
                "FAVORABLE" -> "吉"
                "CHALLENGING" -> "慎"
                else -> "平"
            },
            moodKey = sign.mood,
            relationLabel = when (sign.relation) {
                "BIHE" -> "比和"
                "KE_ME" -> "宿克我"
                "WO_KE" -> "我克宿"
                "SHENG_ME" -> "宿生我"
                "WO_SHENG" -> "我生宿"
                else -> null
            },
            dayMasterStrength = sign.dayMasterStrength?.takeIf { sign.strengthBased && it.isNotBlank() },
            headline = sign.headline,
            advice = sign.advice,
            signText = template?.signText.orEmpty(),
        )
    }
}
