package com.evvorio.app.presentation.ui.screens.questionfortune

import com.evvorio.app.data.BestTimingData
import com.evvorio.app.data.QimenTimingApi

import java.time.LocalDate

/** 拉取问事择时结果（按 intent 加权，最多 5 条）。 */
internal suspend fun bestTimingResult(
    start: LocalDate,
    end: LocalDate,
    intent: String?
): Result<BestTimingData> = QimenTimingApi.getBestTiming(
    startDate = start.toString(),
    endDate = end.toString(),
    topN = 5,
    intent = intent
).mapCatching { it ?: throw Exception("择时推算失败") }
