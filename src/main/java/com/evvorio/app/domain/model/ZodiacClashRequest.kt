package com.evvorio.app.domain.model

/** 生肖冲害刑请求 */
data class ZodiacClashRequest(val year: Int, val zodiac: String)
