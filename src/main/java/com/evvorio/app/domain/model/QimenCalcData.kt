/*
 * Carries the raw chart fields, all nullable; toQimenChart returns null when palaces is null or
 * empty.
 */
package com.evvorio.app.domain.model

data class QimenCalcData(
    val palaces: List<QimenPalaceRaw>?,
    val fourPillars: FourPillars?,
    val basePattern: Int?,
    val yinYang: String?,
    val solarTerm: String?,
    val yuan: String?,
    val zhiFuStar: String?,
    val zhiShiDoor: String?,
    val xunKong: String?,
    val maXing: String?,
    val auspiciousLevel: Int?,
    val interpretation: QimenInterpretation?
)
