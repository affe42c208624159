package com.evvorio.app.data

/**
 * A qimen chart as the server stored it: the [SaveQimenRequest] fields plus its record id and
 * times.
 */
data class SavedQimenData(
    val id: Int,
    val userId: Int,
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
    val remark: String?,
    val savedAt: String,
    val createdAt: String
)
