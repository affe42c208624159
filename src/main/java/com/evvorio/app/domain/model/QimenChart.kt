package com.evvorio.app.domain.model

data class QimenChart(
    val palaces: List<Palace>,
    val fourPillars: FourPillars,
    val basePattern: String,
    val numericPattern: Int,
    val yinYang: String,
    val shiKe: Int,
    val zhiFu: QimenStar,
    val zhiShi: QimenDoor,
    val xunKong: String?,
    val maXing: String?,
    val auspiciousLevel: Int,
    val interpretation: String
) {
    /**
     * Returns null for a negative or out-of-range index instead of throwing.
     */
    fun getPalace(index: Int): Palace? = palaces.getOrNull(index)
}
