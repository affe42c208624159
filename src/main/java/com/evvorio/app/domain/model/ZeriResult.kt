package com.evvorio.app.domain.model

import java.time.LocalDate

/** 择日结果 */
data class ZeriResult(
    val date: LocalDate,
    val jianchuGod: JianchuGod,
    val xiuConstellation: XiuConstellation,
    val isGoodDay: Boolean,
    val summary: String,
    val warning: String = ""
)
