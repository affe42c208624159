package com.evvorio.app.domain.model

/**
 * 奇门遁甲当日推送。
 */
data class QimenDailyPush(
    val date: String?,
    val pushTitle: String?,
    val pushBody: String?,
    val detailText: String?,
    val bestHours: List<QimenBestHour>?,
    val kaiDoor: QimenDoorBest?,
    val shengDoor: QimenDoorBest?,
    val xiuDoor: QimenDoorBest?
)
