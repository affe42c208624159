/*
 * Immutable value holder for one Qimen chart and its question, ready to be saved; only xunKong,
 * maXing and remark may be null.
 */
package com.evvorio.app.data

data class SaveQimenRequest(
    val question: String,
    val calculationDate: String,
    val yearPillar: String,
    val monthPillar: String,
    val dayPillar: String,
    val hourPillar: String,
    val basePattern: Int,
    val yinYang: String,
    val zhiFuStar: String,
    val zhiShiDoor: String,
    val xunKong: String?,
    val maXing: String?,
    val auspiciousLevel: Int,
    val remark: String?
)
