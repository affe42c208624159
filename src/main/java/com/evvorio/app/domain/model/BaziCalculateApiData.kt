package com.evvorio.app.domain.model

/**
 * 八字计算 API 的响应数据体
 */
data class BaziCalculateApiData(
    val shenShaResult: ApiShenShaResult? = null,
    val trueSolarTimeInfo: TrueSolarTimeInfo? = null,
    val dayunData: ApiDayunShenShaData? = null
)
